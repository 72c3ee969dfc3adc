package com.landara.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Reports no content encoding and an unknown length of -1, because callers see the inflated bytes,
 * whose size differs from the wire size.
 */
public final class DeflateAwareEntity extends InflatingEntityWrapper
{
  private static final byte[] encodedBytes2 = { 50, -31, 43, 121, 23, -15, -1, 8, -9, -71, 82, -7, -81, 80, -15, -6, 1, -70, 82, -14, -5, -71, 80, -15, 12, -5, -3, -3, 3, -16 };

  public DeflateAwareEntity(HttpEntity entity)
  {
    super(entity);
  }

  // Decodes a string from the encoded byte table.
  private static String decodeString(int lengthKey, int valueKey, int indexKey)
  {
    int index = 4 + indexKey;
    byte[] source = encodedBytes2;
    int value = 85 - 4 * valueKey;
    int length = 27 + lengthKey * 4;
    byte[] out = new byte[length];
    int last = length - 1;
    int pos = 0;
    if (source == null)
      value = index + last + 2;
    while (true)
    {
      out[pos] = (byte)value;
      index += 1;
      if (pos == last)
        return new String(out, 0);
      pos += 1;
      value = source[index] + value + 2;
    }
  }

  @Override
  public final Header getContentEncoding()
  {
    return null;
  }

  @Override
  public final long getContentLength()
  {
    return -1L;
  }

  // Probes the header to decide between zlib-wrapped and raw deflate data.
  @Override
  final InflaterInputStream wrapInflater(InputStream input) throws IOException
  {
    // Up to six bytes are peeked and pushed back afterwards, so the returned stream still starts
    // at the first byte. Only the count actually read is unread.
    PushbackInputStream pushback = new PushbackInputStream(input, 6);
    byte[] header = new byte[6];
    int read = pushback.read(header);
    // An empty body cannot be probed and is rejected.
    if (read == -1)
    {
      int k = -1 + encodedBytes2[16];
      throw new IOException(decodeString(k, k, encodedBytes2[6]));
    }
    byte[] probe = new byte[1];
    // A one-byte trial inflate with a zlib-header inflater. A DataFormatException means no zlib
    // header, and the catch falls back to a raw (nowrap) inflater.
    Inflater inflater = new Inflater();
    try
    {
      int inflated;
      while (true)
      {
        inflated = inflater.inflate(probe);
        if (inflated != 0)
          break;
        if (inflater.finished())
        {
          int i2 = -1 + encodedBytes2[16];
          throw new IOException(decodeString(i2, i2, encodedBytes2[6]));
        }
        // A preset-dictionary request means the zlib header parsed, so the data is still treated
        // as zlib.
        if (inflater.needsDictionary())
          break;
        if (inflater.needsInput())
          inflater.setInput(header);
      }
      if (inflated == -1)
      {
        int i1 = -1 + encodedBytes2[16];
        throw new IOException(decodeString(i1, i1, encodedBytes2[6]));
      }
      pushback.unread(header, 0, read);
      return new InflaterInputStream(pushback);
    }
    catch (DataFormatException e)
    {
      pushback.unread(header, 0, read);
      return new InflaterInputStream(pushback, new Inflater(true));
    }
    finally
    {
      inflater.end();
    }
  }
}
