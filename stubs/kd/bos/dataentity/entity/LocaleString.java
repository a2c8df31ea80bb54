/* Stand-in of the low-code platform (host): a text in the one language of this stand-in. */
package kd.bos.dataentity.entity;

public class LocaleString {
    private String value;

    public LocaleString() {
    }

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    public void setLocaleValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
