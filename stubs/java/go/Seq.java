// Stands in for the gomobile runtime (go.Seq) bundled with the V2Ray core, whose native code
// cannot run here. It only keeps the context it is given.
package go;

public abstract class Seq {
    private static Object context;

    public static void setContext(Object ctx) {
        context = ctx;
    }
}
