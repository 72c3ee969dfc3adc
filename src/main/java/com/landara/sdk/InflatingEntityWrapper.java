package com.landara.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Wraps an HTTP entity so its content is read through the inflater the subclass picks in
 * wrapInflater.
 */
abstract class InflatingEntityWrapper extends HttpEntityWrapper
{
  private static final byte[] encodedBytes = { 68, -61, -17, 93, -41, -2, 1, -8, -2, 81, -86, -4, -1, 10, 1, -15, 74, -80, 9, -27, 86, -81, -4, -8, 81, -69, -6, 66, -81, -10, 6, -3 };
  private InputStream cachedContent;

  public InflatingEntityWrapper(HttpEntity entity)
  {
    super(entity);
  }

  // Decodes a string from the encoded byte table.
  private static String decodeString(int valueKey, int indexKey, int lengthKey)
  {
    int index = 3 - 3 * indexKey;
    int value = 79 - 4 * valueKey;
    int length = 29 - 2 * lengthKey;
    byte[] source = encodedBytes;
    byte[] out = new byte[length];
    int pos = 0;
    if (source == null)
      value = index - length - 3;
    while (true)
    {
      out[pos] = (byte)value;
      pos += 1;
      if (pos == length)
        return new String(out, 0);
      index += 1;
      value = value - source[index] - 3;
    }
  }

  abstract InflaterInputStream wrapInflater(InputStream input) throws IOException;

  @Override
  public InputStream getContent() throws IOException
  {
    InputStream content;
    if (this.wrappedEntity.isStreaming())
    {
      // A streaming entity gives its content only once, so the inflating stream is built on first
      // call and reused. A repeatable entity gets a fresh stream each time.
      if (this.cachedContent == null)
        this.cachedContent = wrapInflater(this.wrappedEntity.getContent());
      content = this.cachedContent;
    }
    else
    {
      content = wrapInflater(this.wrappedEntity.getContent());
    }
    return content;
  }

  /**
   * Copies the inflated content in 2048-byte chunks. The content stream is always closed, even
   * when a read or write throws.
   */
  public void writeTo(OutputStream output) throws IOException
  {
    if (output == null)
    {
      int i = -1 + encodedBytes[6];
      throw new IllegalArgumentException(decodeString(i, i, i));
    }
    InputStream content = getContent();
    try
    {
      byte[] buffer = new byte[2048];
      while (true)
      {
        int read = content.read(buffer);
        if (read == -1)
          return;
        output.write(buffer, 0, read);
      }
    }
    finally
    {
      content.close();
    }
  }
}
