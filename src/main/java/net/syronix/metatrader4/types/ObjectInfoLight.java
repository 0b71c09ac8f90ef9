/*
 * Immutable pair of an int type code and a name, both set once by the constructor.
 */
package net.syronix.metatrader4.types;

public class ObjectInfoLight {
    public final int      type;
    public final String   name;


    /*** CONSTRUCTORS ***/

    public ObjectInfoLight(final int type, final String name)
    {
        this.type = type;
        this.name = name;
    }
}
