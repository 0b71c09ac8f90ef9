/*
 * Lookup key pairing a class with an annotation type. ofType uses a private marker annotation, so
 * plain keys equal each other but never equal an annotated key for the same class.
 */
package unnamed;

import java.lang.annotation.Annotation;

public final class TypeKey<T> {

	private final Class<? extends Annotation> annotationType;
	private final Class<T> type;

	public TypeKey(final Class<? extends Annotation> annotationType, final Class<T> type) {
		this.annotationType = annotationType;
		this.type = type;
	}

	public static <T> TypeKey<T> of(final Class<? extends Annotation> annotationType, final Class<T> type) {
		return new TypeKey<>(annotationType, type);
	}

	public static <T> TypeKey<T> ofType(final Class<T> type) {
		return new TypeKey<>(NoAnnotation.class, type);
	}

	@Override
	public boolean equals(final Object other) {
		if (this == other) {
			return true;
		}

		// Requires the exact TypeKey class, and hashCode combines the same two fields as 31 * type
		// + annotation.
		if (other == null || TypeKey.class != other.getClass()) {
			return false;
		}

		final TypeKey<?> that = (TypeKey<?>) other;
		return type.equals(that.type) && annotationType.equals(that.annotationType);
	}

	@Override
	public int hashCode() {
		return type.hashCode() * 31 + annotationType.hashCode();
	}

	@Override
	public String toString() {
		if (annotationType == NoAnnotation.class) {
			return type.getName();
		}
		// For example, java.lang.String under java.lang.Deprecated prints @java.lang.Deprecated
		// java.lang.String.
		return "@" + annotationType.getName() + " " + type.getName();
	}

	private @interface NoAnnotation { }
}
