// Stand-in for Minecraft's ModelPart (host, not rebuilt).
package net.minecraft;

/** The baked geometry of one model layer. Models are not rasterised, so it only names its layer. */
public final class class_630 {
    private final class_5601 layer;

    class_630(class_5601 layer) { this.layer = layer; }
}
