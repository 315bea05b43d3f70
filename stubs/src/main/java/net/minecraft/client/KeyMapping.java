// Stand-in for Minecraft 1.20.1's KeyMapping: only the members this mod calls, plain behaviour (key, down state, pending clicks).
package net.minecraft.client;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping implements Comparable<KeyMapping> {
	private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
	private final String name;
	private final String category;
	private InputConstants.Key key;
	private boolean isDown;
	private int clickCount;

	public KeyMapping(String name, int keyCode, String category) {
		this(name, InputConstants.Type.KEYSYM, keyCode, category);
	}

	public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
		this.name = name;
		this.category = category;
		this.key = type.getOrCreate(keyCode);
		ALL.put(name, this);
	}

	public boolean m_90857_() {
		return this.isDown;
	}

	public boolean m_90859_() {
		if (this.clickCount == 0)
			return false;
		this.clickCount--;
		return true;
	}

	public boolean m_90832_(int keysym, int scancode) {
		if (keysym == InputConstants.UNKNOWN.getValue())
			return key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scancode;
		return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keysym;
	}

	public void setDown(boolean down) {
		this.isDown = down;
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}

	public InputConstants.Key getKey() {
		return key;
	}

	/** As vanilla's static click: a press of this key on every mapping bound to it. */
	public static void click(InputConstants.Key key) {
		for (KeyMapping m : ALL.values())
			if (m.key.equals(key))
				m.clickCount++;
	}

	/** As vanilla's static set: the key's down state on every mapping bound to it. */
	public static void set(InputConstants.Key key, boolean down) {
		for (KeyMapping m : ALL.values())
			if (m.key.equals(key))
				m.setDown(down);
	}

	/** As vanilla's releaseAll: every mapping up (done when a screen opens). */
	public static void releaseAll() {
		for (KeyMapping m : ALL.values())
			m.setDown(false);
	}

	/** Host side: press (down, one click) or release a mapping by its name. */
	public void press(boolean down) {
		if (down && !isDown)
			clickCount++;
		setDown(down);
	}

	/** Host side: every mapping made so far, by name. */
	public static Map<String, KeyMapping> all() {
		return Collections.unmodifiableMap(ALL);
	}

	@Override
	public int compareTo(KeyMapping o) {
		return this.category.equals(o.category) ? this.name.compareTo(o.name) : this.category.compareTo(o.category);
	}

	@Override
	public String toString() {
		return name + "=" + key;
	}
}
