/*
 * Turns one JsValue expression into the ScriptScope it maps to.
 */
package unnamed;

interface ExpressionMapper {
  ScriptScope map(JsValue expression);
}
