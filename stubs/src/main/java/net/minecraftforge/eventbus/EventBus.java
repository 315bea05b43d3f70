// Stand-in for Forge 47's EventBus: @SubscribeEvent listeners on classes (static) or objects,
// run by priority, canceled events skipped unless receiveCanceled, generic events by type argument.
package net.minecraftforge.eventbus;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventBus implements IEventBus {
	private record Listener(Method method, Object owner, Class<?> eventType, Type genericFilter, EventPriority priority, boolean receiveCanceled) {
	}

	private final List<Listener> listeners = new ArrayList<>();
	private final Map<Class<?>, List<Listener>> byEvent = new ConcurrentHashMap<>();

	/**
	 * Registering the same target twice adds its listeners again here, so each then runs twice per
	 * post; Forge's bus returns early for a target it already holds.
	 */
	@Override
	public synchronized void register(Object target) {
		boolean statics = target instanceof Class<?>;
		Class<?> type = statics ? (Class<?>) target : target.getClass();
		for (Method m : type.getDeclaredMethods()) {
			SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
			if (sub == null || Modifier.isStatic(m.getModifiers()) != statics)
				continue;
			if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
				throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take one Event");
			Type filter = null;
			if (GenericEvent.class.isAssignableFrom(m.getParameterTypes()[0]) && m.getGenericParameterTypes()[0] instanceof ParameterizedType pt) {
				filter = pt.getActualTypeArguments()[0];
				if (filter instanceof ParameterizedType inner)
					filter = inner.getRawType();
			}
			m.setAccessible(true);
			listeners.add(new Listener(m, statics ? null : target, m.getParameterTypes()[0], filter, sub.priority(), sub.receiveCanceled()));
		}
		listeners.sort(Comparator.comparing(Listener::priority));
		byEvent.clear();
	}

	@Override
	public boolean post(Event event) {
		List<Listener> list = byEvent.computeIfAbsent(event.getClass(), c -> {
			List<Listener> l = new ArrayList<>();
			synchronized (this) {
				for (Listener x : listeners)
					if (x.eventType.isAssignableFrom(c))
						l.add(x);
			}
			return l;
		});
		for (Listener l : list) {
			if (l.genericFilter != null && !(event instanceof GenericEvent<?> g && l.genericFilter.equals(g.getGenericType())))
				continue;
			if (event.isCanceled() && !l.receiveCanceled)
				continue;
			try {
				l.method.invoke(l.owner, event);
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof RuntimeException re)
					throw re;
				if (e.getCause() instanceof Error err)
					throw err;
				throw new RuntimeException(e.getCause());
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return event.isCanceled();
	}
}
