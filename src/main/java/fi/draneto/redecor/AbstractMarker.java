/*
 * Declares an empty abstract class that has no fields or methods of its own.
 */
package fi.draneto.redecor;

abstract public
class AbstractMarker {
}
