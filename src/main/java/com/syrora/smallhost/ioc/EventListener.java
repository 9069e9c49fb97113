/*
 * Routes view events to named methods of one receiver. Each builder call records a method name for
 * one event type and returns this, so bindings chain; each listener callback passes its name, a
 * fixed parameter-type list and the event arguments to invoke, which looks the method up by exact
 * signature and calls it. The receiver is fixed at construction and shared by all events.
 */
package com.syrora.smallhost.ioc;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Forwards view events to methods of the receiver named at bind time, found by reflection on the
 * receiver's class and its superclasses (any visibility) and called with the event's arguments.
 */
public class EventListener implements OnClickListener, OnLongClickListener, OnItemClickListener,
		OnItemLongClickListener, OnItemSelectedListener {

	private final Object receiver;
	/**
	 * Each name stays null until its builder call; invoke treats null or blank as no binding and
	 * does nothing.
	 */
	private String clickMethod;
	private String longClickMethod;
	private String itemClickMethod;
	private String itemLongClickMethod;
	private String selectedMethod;
	private String noSelectedMethod;

	public EventListener(Object receiver) {
		this.receiver = receiver;
	}

	public EventListener clickListener(String method) {
		this.clickMethod = method;
		return this;
	}

	public EventListener longClickListener(String method) {
		this.longClickMethod = method;
		return this;
	}

	public EventListener itemClickListener(String method) {
		this.itemClickMethod = method;
		return this;
	}

	public EventListener itemLongClickListener(String method) {
		this.itemLongClickMethod = method;
		return this;
	}

	public EventListener selectedListener(String method) {
		this.selectedMethod = method;
		return this;
	}

	public EventListener noSelectedListener(String method) {
		this.noSelectedMethod = method;
		return this;
	}

	@Override
	public void onClick(View v) {
		invoke(clickMethod, new Class<?>[] { View.class }, v);
	}

	@Override
	public boolean onLongClick(View v) {
		// Only a Boolean true from the handler consumes the long click; a void handler yields
		// null, read as false, so the event continues as unhandled.
		return asBoolean(invoke(longClickMethod, new Class<?>[] { View.class }, v));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		invoke(itemClickMethod, ITEM_ARGS, parent, view, position, id);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return asBoolean(invoke(itemLongClickMethod, ITEM_ARGS, parent, view, position, id));
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		invoke(selectedMethod, ITEM_ARGS, parent, view, position, id);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		invoke(noSelectedMethod, new Class<?>[] { AdapterView.class }, parent);
	}

	/**
	 * Primitive int and long must match the handler exactly; a method declared with Integer or
	 * Long parameters is not found. It is used above its declaration, which works because static
	 * fields are set when the class loads.
	 */
	private static final Class<?>[] ITEM_ARGS = { AdapterView.class, View.class, int.class, long.class };

	private static boolean asBoolean(Object result) {
		return result instanceof Boolean && (Boolean) result;
	}

	/** An unset (empty) name does nothing. A missing method or a failure inside it throws. */
	private Object invoke(String name, Class<?>[] types, Object... args) {
		if (name == null || name.trim().length() == 0) {
			return null;
		}
		// Looked up on every event, with no cache.
		Method method = findMethod(receiver.getClass(), name, types);
		if (method == null) {
			throw new IllegalStateException("No method " + name + " for the event in " + receiver.getClass().getName());
		}
		try {
			method.setAccessible(true);
			return method.invoke(receiver, args);
		} catch (InvocationTargetException e) {
			// Unwraps the handler's own exception so a RuntimeException or Error surfaces as
			// thrown; only checked ones are wrapped.
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Method findMethod(Class<?> type, String name, Class<?>[] types) {
		// Walks from the receiver's class upward, so a subclass method hides a superclass one with
		// the same signature; interfaces are not searched.
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod(name, types);
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		return null;
	}
}
