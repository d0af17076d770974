// Stand-in for the phone's OpenGL ES driver: a GL10/GL11 that draws nothing and answers with plain values.
package phone;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Every call is accepted and ignored. Names that are generated (textures, buffers) get the ids
 * 1, 2, 3, ... in the order they are asked for; everything else returns 0, false or "".
 */
public final class NullGl implements InvocationHandler {
	private int nextId = 1;

	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class }, new NullGl());
	}

	@Override
	public Object invoke(Object proxy, Method m, Object[] args) {
		String name = m.getName();
		switch (name) {
			case "glGenTextures":
			case "glGenBuffers":
				int n = (Integer) args[0];
				if (args[1] instanceof int[]) {
					int[] ids = (int[]) args[1];
					int offset = (Integer) args[2];
					for (int i = 0; i < n; i++)
						ids[offset + i] = nextId++;
				} else {
					IntBuffer ids = (IntBuffer) args[1];
					for (int i = 0; i < n; i++)
						ids.put(ids.position() + i, nextId++);
				}
				return null;
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			case "toString":
				return "NullGl";
			default:
				break;
		}
		Class<?> r = m.getReturnType();
		if (r == boolean.class)
			return false;
		if (r == int.class)
			return 0;
		if (r == float.class)
			return 0.0f;
		if (r == String.class)
			return "";
		return null;
	}
}
