/*
 * Script function defined in script code: it keeps parameter names and body statements with the
 * scope it was created in. On call, each argument is evaluated in the caller's scope and bound in
 * a new child of the stored scope; missing arguments become UNDEFINED and extras are never
 * evaluated. Statements then run in order, the first ReturnValue ends the call with its value, and
 * running off the end returns UNDEFINED. copy gives new lists but the same scope.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class CustomFunction extends NamedModule
{
    protected final List body;
    protected final List paramNames;
    protected ScriptScope scope;

    /**
     * New lists keep a copy's parameters and body independent of the source; the scope is shared.
     */
    private CustomFunction(CustomFunction other)
    {
        super(other.name);
        paramNames = new ArrayList(other.paramNames.size());
        paramNames.addAll(other.paramNames);
        body = new ArrayList(other.body.size());
        body.addAll(other.body);
        scope = other.scope;
    }

    /**
     * Parameter values are turned into names through toText; the body list is copied.
     */
    public CustomFunction(String name, List first, List paramList, ScriptScope secondParam)
    {
        super(name);

        paramNames = new ArrayList();
        scope = secondParam;

        if (!first.isEmpty()) {
            for (Object param : first) {
                paramNames.add(((JsValue) param).toText());
            }
        }

        body = new ArrayList(paramList);
    }

    @Override
    public final JsValue call(ScriptScope outerScope, List callList)
    {
        JsValue result;
        // A fresh child scope per call keeps parameters from one call out of another.
        ScriptScope localScope = scope.createChild();
        int index = 0;
        int paramIndex;
        for (paramIndex = 0; paramIndex < paramNames.size(); paramIndex++) {
            if (paramIndex < callList.size()) {
                JsValue argument = (JsValue) callList.get(paramIndex);
                argument = outerScope.evaluate(argument);
                localScope.declare((String) paramNames.get(paramIndex), argument);
            } else {
                localScope.declare((String) paramNames.get(paramIndex), JsValue.UNDEFINED);
            }
        }

        while (index < body.size()) {
            result = (JsValue) body.get(index);
            result = localScope.evaluate(result);
            // A DeferredValue makes the same statement run once more, and that second result is
            // used.
            if (result instanceof DeferredValue) {
                result = localScope.evaluate((JsValue) body.get(index));
            }

            if (result instanceof ReturnValue) {
                return ((ReturnValue) result).getValue();
            }

            ++index;
        }

        return JsValue.UNDEFINED;
    }

    @Override
    public final JsValue copy()
    {
        return new CustomFunction(this);
    }
}
