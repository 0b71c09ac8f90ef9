/*
 * Two modes a component can run in, trading power use against speed.
 */
package unnamed;

public enum PowerMode {
    /**
     * 低功耗模式
     */
    LOW_POWER,
    /**
     * 高速模式
     */
    HIGH_SPEED
}
