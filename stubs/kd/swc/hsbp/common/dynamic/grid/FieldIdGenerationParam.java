/* Stand-in of the low-code platform (host): what makes the key of a generated field. */
package kd.swc.hsbp.common.dynamic.grid;

public interface FieldIdGenerationParam {
    String generateKey();
}
