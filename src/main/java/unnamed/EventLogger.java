/*
 * Evaluates three script arguments in the calling scope as event name, timestamp and parameter
 * object, then records them as one entry in the SeriesSnapshot sink.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EventLogger extends NamedModule {
    private final SeriesSnapshot sink;

    public EventLogger(SeriesSnapshot sink) {
        super("internal.eventLogger");

        this.sink = sink;
    }

    @Override
    public final JsValue execute(ScriptScope context, List params) {
        ArgumentChecker.checkArgCount(name, 3, params);

        JsValue p_eventName = context.evaluate((JsValue) params.get(0));
        String eventName = p_eventName.toText();
        JsValue p_timestamp = context.evaluate((JsValue) params.get(1));
        // The cast to long drops any fractional part of the checked number.
        long timestamp = (long) ArgumentChecker.checkNumber(p_timestamp.toNumber());
        JsValue p_params = context.evaluate((JsValue) params.get(2));
        // A non-object third argument becomes an empty map instead of an error.
        Map eventParams = p_params instanceof JsObject
                ? ArgumentChecker.asMap((JsObject)p_params)
                : new HashMap<>();

        sink.addEntry(eventName, timestamp, eventParams);
        return JsValue.UNDEFINED;
    }
}
