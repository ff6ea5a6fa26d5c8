/*
 * Empty abstract base type; it declares no fields or methods.
 */
package measurement;

public abstract class MeasurementBase {
}
