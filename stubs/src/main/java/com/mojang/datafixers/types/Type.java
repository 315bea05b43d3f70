// Stand-in for DataFixerUpper's Type (shipped with Minecraft 1.20.1): only the members this mod calls, plain behaviour.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
