// Stand-in for Minecraft's SpawnGroup (host, not rebuilt).
package net.minecraft;

/** The spawn group of an entity type. */
public enum class_1311 {
    field_6302, field_6294, field_17715
}
