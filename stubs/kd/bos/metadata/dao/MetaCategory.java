/* Stand-in of the low-code platform (host): kinds of stored metadata. */
package kd.bos.metadata.dao;

public enum MetaCategory {
    Entity, Form
}
