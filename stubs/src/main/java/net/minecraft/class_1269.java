// Stand-in for Minecraft's ActionResult (host, not rebuilt).
package net.minecraft;

/** The outcome of an interaction: SUCCESS, CONSUME, PASS (let others handle it) or FAIL. */
public enum class_1269 {
    field_5812, field_21466, field_5811, field_5814;

}
