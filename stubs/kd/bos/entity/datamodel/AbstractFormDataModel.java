/* Stand-in of the low-code platform (host): the base of page models. */
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IDataModel {
}
