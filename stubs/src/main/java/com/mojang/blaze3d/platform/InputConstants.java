// Stand-in for Minecraft 1.20.1's InputConstants: only the members this mod calls, plain behaviour (GLFW key codes).
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import org.lwjgl.glfw.GLFW;

public class InputConstants {
	public static final int KEY_COMMA = GLFW.GLFW_KEY_COMMA;
	public static final int KEY_G = GLFW.GLFW_KEY_G;
	public static final int KEY_K = GLFW.GLFW_KEY_K;
	public static final int KEY_V = GLFW.GLFW_KEY_V;
	public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_UNKNOWN);

	public enum Type {
		KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

		private final String defaultPrefix;
		private final Map<Integer, Key> map = new HashMap<>();

		Type(String defaultPrefix) {
			this.defaultPrefix = defaultPrefix;
		}

		public Key getOrCreate(int value) {
			// Names here are the prefix plus the numeric code, so UNKNOWN is key.keyboard.-1.
			// Minecraft registers readable names such as key.keyboard.unknown and numbers mouse
			// buttons from 1.
			return map.computeIfAbsent(value, v -> new Key(this.defaultPrefix + "." + v, this, v));
		}
	}

	public static final class Key {
		private final String name;
		private final Type type;
		private final int value;

		Key(String name, Type type, int value) {
			this.name = name;
			this.type = type;
			this.value = value;
		}

		public Type getType() {
			return type;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
