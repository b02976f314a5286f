/*
 * Returns the boxed Java class for a primitive KClass, such as int to Integer, and returns any
 * other class unchanged, so callers always get a class usable for objects.
 */
package app.jvm

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
fun <T: Any> KClass<T>.toJavaObjectType(): Class<T> {
    // The cast throws a ClassCastException if this KClass is not a ClassBasedDeclarationContainer.
    val jClass = (this as ClassBasedDeclarationContainer).jClass
    if(!jClass.isPrimitive) {
        return jClass as Class<T>
    }

    // The match is on the JVM primitive names, and "void" maps to Void.
    val mappedClass = when(jClass.name) {
        "boolean" -> Boolean::class.javaObjectType
        "byte" -> Byte::class.javaObjectType
        "short" -> Short::class.javaObjectType
        "char" -> Char::class.javaObjectType
        "int" -> Int::class.javaObjectType
        "float" -> Float::class.javaObjectType
        "long" -> Long::class.javaObjectType
        "double" -> Double::class.javaObjectType
        "void" -> Void::class.java
        else -> jClass
    }
    return mappedClass as Class<T>
}
