/*
 * For each event payload, creates a new child of the source scope and binds the payload there
 * under eventName, leaving source itself without that binding.
 */
package unnamed;

final class ScopedEventTransformer implements ExpressionMapper {

    private final ScriptScope source;
    private final String eventName;


    public ScopedEventTransformer(ScriptScope source, String eventName) {
        this.source = source;
        this.eventName = eventName;
    }

    @Override
    public final ScriptScope apply(JsValue eventPayload) {
        var target = source.newChild();
        target.put(eventName, eventPayload);
        return target;
    }

}
