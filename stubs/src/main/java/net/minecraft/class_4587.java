// Stand-in for Minecraft's MatrixStack (host, not rebuilt).
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A stack of poses: push copies the top one, pop drops it, transforms change the top one. */
public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.add(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    public void method_22903() {
        class_4665 top = stack.getLast();
        stack.add(new class_4665(new Matrix4f(top.pose), new Matrix3f(top.normal)));
    }

    public void method_22909() {
        if (stack.size() == 1) throw new IllegalStateException("Pose stack underflow");
        stack.removeLast();
    }

    public class_4665 method_23760() { return stack.getLast(); }

    public void method_22904(double x, double y, double z) { method_46416((float) x, (float) y, (float) z); }

    public void method_46416(float x, float y, float z) { stack.getLast().pose.translate(x, y, z); }

    /**
     * The normal matrix is left unchanged, unlike the game, which scales it too.
     */
    public void method_22905(float x, float y, float z) { stack.getLast().pose.scale(x, y, z); }

    /**
     * The normal matrix is not rotated here, unlike the game.
     */
    public void method_22907(Quaternionf rotation) { stack.getLast().pose.rotate(rotation); }

    /** One pose: the position matrix and the normal matrix. */
    public static final class class_4665 {
        private final Matrix4f pose;
        private final Matrix3f normal;

        class_4665(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f method_23761() { return pose; }

        public Matrix3f method_23762() { return normal; }
    }
}
