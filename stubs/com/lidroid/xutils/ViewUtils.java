/*
 * Stand-in for xUtils' ViewUtils, which no registry serves. By reflection it sets each
 * @ViewInject(id) field of the target to the view found by that id, and binds each @OnClick(id)
 * or @OnTouch(id) method as that view's listener. An id that is not found is skipped.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnTouch;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Handles only these three annotations, and only members declared on the target's own class;
 * xUtils' ViewUtils also injects resources and binds further listener annotations such as
 * OnLongClick and OnItemClick.
 */
public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(View view) {
		inject(view, view);
	}

	private static void inject(final Object target, View root) {
		try {
			for (Field field : target.getClass().getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				View view = inject == null ? null : root.findViewById(inject.value());
				if (view != null) {
					field.setAccessible(true);
					field.set(target, view);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		for (final Method method : target.getClass().getDeclaredMethods()) {
			OnClick click = method.getAnnotation(OnClick.class);
			View clicked = click == null ? null : root.findViewById(click.value());
			if (clicked != null)
				clicked.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						call(method, target, v);
					}
				});
			OnTouch touch = method.getAnnotation(OnTouch.class);
			View touched = touch == null ? null : root.findViewById(touch.value());
			if (touched != null)
				touched.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return (Boolean) call(method, target, v, event);
					}
				});
		}
	}

	private static Object call(Method method, Object target, Object... args) {
		try {
			method.setAccessible(true);
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
