/*
 * Lets an encoder write exactly one value for one field. reset supplies the field and flag and
 * clears the used mark. One add call then forwards the value, with both, to the FieldEncoder. A
 * second add before the next reset throws EncodingException.
 */
package unnamed;

import java.io.IOException;

class StatefulValueEncoderContext implements ValueEncoderContext {
    private final FieldEncoder encoder;

    private FieldDescriptor fieldName;
    private boolean encoded = false;
    /**
     * Passed unchanged as the last argument of every encode call; it comes from reset's determined
     * parameter.
     */
    private boolean boolFlag = false;

    StatefulValueEncoderContext(FieldEncoder encoder) {
        this.encoder = encoder;
    }

    /**
     * The context is marked used before the write happens, so even a write that throws uses up the
     * single allowed value until reset.
     */
    private void ensureNotEncoded() {
        if (encoded) {
            throw new EncodingException(
                    "Cannot encode a second value in the ValueEncoderContext");
        }
        encoded = true;
    }

    @Override public ValueEncoderContext add(String value) throws IOException {
        ensureNotEncoded();
        encoder.encodeString(fieldName, value, boolFlag);
        return this;
    }

    @Override
    public ValueEncoderContext add(boolean value) throws IOException {
        ensureNotEncoded();
        encoder.encodeBoolean(fieldName, value, boolFlag);
        return this;
    }

    /** Used internally to reset the state of the object between uses. */
    void reset(FieldDescriptor fieldName, boolean determined) {
        encoded = false;
        this.fieldName = fieldName;
        this.boolFlag = determined;
    }
}
