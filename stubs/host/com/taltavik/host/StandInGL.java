/*
 * Stand-in for the GPU: no GL exists under Robolectric, so one dynamic proxy answers every GL20 / GL10
 * call. Queries answer 0/false/""/null, generators hand out increasing ids, shaders compile and link,
 * the largest texture is 4096 and framebuffers are complete. Nothing is drawn.
 */
package com.taltavik.host;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

public final class StandInGL implements InvocationHandler {

    private final AtomicInteger nextId = new AtomicInteger(1);

    /** Draw calls seen since the start, so a run can tell that frames paint. */
    public final AtomicInteger drawCalls = new AtomicInteger();
    /** Vertices (indices for indexed draws) sent by those draw calls: how much a frame draws. */
    public final AtomicInteger drawnVertices = new AtomicInteger();

    public final GL20 gl20;
    public final GL10 gl10;

    public StandInGL() {
        gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class}, this);
        gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class}, this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        Class<?> type = method.getReturnType();
        switch (name) {
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            case "toString":
                return "StandInGL";
            case "glDrawArrays":
                drawnVertices.addAndGet((Integer) args[2]);
                drawCalls.incrementAndGet();
                return null;
            case "glDrawElements":
                drawnVertices.addAndGet((Integer) args[1]);
                drawCalls.incrementAndGet();
                return null;
            case "glCheckFramebufferStatus":
                return GL20.GL_FRAMEBUFFER_COMPLETE;
            case "glGetIntegerv":
                if ((Integer) args[0] == GL20.GL_MAX_TEXTURE_SIZE)
                    put(args[1], 4096);
                return null;
            case "glGetShaderiv":
            case "glGetProgramiv":
                int pname = (Integer) args[1];
                if (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS)
                    put(args[2], 1);
                return null;
            default:
                break;
        }
        if (name.startsWith("glGen") || name.startsWith("glCreate")) {
            if (type == int.class)
                return nextId.getAndIncrement();
            for (Object arg : args)
                if (arg instanceof IntBuffer) {
                    IntBuffer buffer = (IntBuffer) arg;
                    int count = (Integer) args[0];
                    for (int i = 0; i < count; i++)
                        buffer.put(buffer.position() + i, nextId.getAndIncrement());
                }
            return type == void.class ? null : 0;
        }
        if (type == String.class)
            return "";
        if (type == boolean.class)
            return false;
        if (type == int.class)
            return 0;
        if (type == long.class)
            return 0L;
        if (type == float.class)
            return 0f;
        return null;
    }

    private static void put(Object buffer, int value) {
        if (buffer instanceof IntBuffer)
            ((IntBuffer) buffer).put(((IntBuffer) buffer).position(), value);
    }
}
