// Stand-in for afinal's FinalActivity: binds the @ViewInject fields declared in a class to views, and their click handlers.
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

import android.app.Activity;
import android.view.View;

/**
 * Unlike afinal's FinalActivity, which is an Activity subclass that injects its fields when its
 * content view is set, this is a plain class, and the caller must invoke these static methods
 * itself.
 */
public class FinalActivity {

	public static void initInjectedView(Activity activity) {
		initInjectedView(activity, activity.getWindow().getDecorView());
	}

	public static void initInjectedView(Object injectedSource, View sourceView) {
		Field[] fields = injectedSource.getClass().getDeclaredFields();
		for (Field field : fields) {
			try {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject == null) {
					continue;
				}
				View view = sourceView.findViewById(viewInject.id());
				field.setAccessible(true);
				field.set(injectedSource, view);
				String click = viewInject.click();
				if (view != null && click.length() > 0) {
					view.setOnClickListener(new ClickListener(injectedSource, click));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static class ClickListener implements View.OnClickListener {

		private Object handler;
		private String methodName;

		ClickListener(Object handler, String methodName) {
			this.handler = handler;
			this.methodName = methodName;
		}

		@Override
		public void onClick(View v) {
			Method method;
			try {
				method = handler.getClass().getDeclaredMethod(methodName, View.class);
				method.setAccessible(true);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return;
			}
			try {
				method.invoke(handler, v);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
}
