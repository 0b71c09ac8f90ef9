/*
 * Declares one method through which an implementer accepts a ShapeAppearanceModel.
 */
package unnamed;

public abstract interface ShapeAppearanceOwner
{

  public abstract void setShapeAppearanceModel(ShapeAppearanceModel shapeAppearanceModel);
}
