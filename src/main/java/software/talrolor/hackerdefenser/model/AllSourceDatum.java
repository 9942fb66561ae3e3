/*
 * Declares an empty model type with no fields or methods.
 */
package software.talrolor.hackerdefenser.model;

public class AllSourceDatum {
}
