// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/ClassSupplier uses it: makes an instance of a class with a configuration; here
// the class's no-argument constructor, or null when it has none.
package yads;

public class fe0 {
    public static Object a(Class type, o30 config) {
        return create(type);
    }

    public static Object b(Class type, o30 config) {
        return create(type);
    }

    public static Object c(Class type, o30 config) {
        return create(type);
    }

    public Object a(o30 config) {
        return null;
    }

    private static Object create(Class type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
