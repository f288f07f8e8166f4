/*
 * Request and screen settings that arrive from JSON, from a RemoteParameters object or from the
 * Lombok builder, read back through getters that turn absent values into defaults. Gson fills the
 * fields after the no-argument constructor and the instance initializer have run, so keys missing
 * from the JSON keep the initializer values. Most getters replace null with an empty string, an
 * empty collection or a fixed enum value, so callers rarely see null for those fields.
 */
package ru.vellanix.proximabox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;

@AllArgsConstructor
@Builder(builderClassName = "ParametersBuilder", toBuilder = true)
public final class Parameters implements Serializable {

    /**
     * Returned by several getters in place of a null string field.
     */
    public static final String EMPTY_STRING_FIELD = "";

    private long pos;
    private String url;
    private Item.Type type;
    private String id;
    /**
     * Named pack because package is a Java keyword; the JSON key stays "package".
     */
    @SerializedName("package") private String pack;
    private int version;
    private String rid;
    private String context;
    private ContextDeep contextDeep;
    private String title;
    private String text;
    private String description;
    /**
     * Fields written with underscores match their JSON keys directly, as they carry no
     * SerializedName.
     */
    private String button_title;
    @SerializedName("button_action") private String buttonAction;
    private boolean allow_seek;
    private boolean allow_pause;
    @SerializedName("src") private Source source;
    private Map<String, String> headers;
    private Method method;
    private String body;
    private String ret_url;
    private long timeout;
    private String req_id;
    /**
     * Filled from the JSON key "services".
     */
    @SerializedName("services") private List<TransactionType> transactionTypes;
    @SerializedName("check_rent") private boolean checkRent;
    private List<AgeLimit> limits;
    private List<String> buttons;
    private Item dataPin;

    /**
     * Copies only position and id; every other field keeps its initializer value or its Java
     * default.
     */
    public Parameters(RemoteParameters parameters) {
        pos = parameters.getPosition();
        id = parameters.getId();
    }

    public Parameters() {
    }

    {
        pos = -1;
        allow_pause = allow_seek = true;
    }

    public long getPosition() {
        return pos;
    }

    public void setPosition(long pos) {
        this.pos = pos;
    }

    public Source getSource() {
        return source;
    }

    public String getUrl() {
        // A null url becomes EMPTY_STRING_FIELD, as do id, package, button action and body in
        // their getters.
        return url == null ? EMPTY_STRING_FIELD : url;
    }

    public Item.Type getType() {
        // An absent type is treated as Item.Type.LIST.
        return type == null ? Item.Type.LIST : type;
    }

    public String getId() {
        return id == null ? EMPTY_STRING_FIELD : id;
    }

    public String getPackage() {
        return pack == null ? EMPTY_STRING_FIELD : pack;
    }

    public int getVersion() {
        return version;
    }

    public String getRid() {
        return rid;
    }

    public String getContext() {
        return context;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getButtonTitle() {
        return button_title;
    }

    public String getButtonAction() {
        return buttonAction == null ? EMPTY_STRING_FIELD : buttonAction;
    }

    public boolean isAllowingSeek() {
        return allow_seek;
    }

    public boolean isAllowingPause() {
        return allow_pause;
    }

    public String getBody() {
        return body == null ? EMPTY_STRING_FIELD : body;
    }

    public String getReturnUrl() {
        return ret_url;
    }

    public long getTimeoutMs() {
        // A timeout of 0 means unset and becomes 5 * 1000 = 5000 ms; any other value, negative
        // ones included, is returned unchanged.
        return timeout == 0 ? 5 * 1000L : timeout;
    }

    public String getRequestId() {
        return req_id;
    }

    public Method getMethod() {
        // An absent method is treated as GET.
        return method == null ? Method.GET : method;
    }

    public Map<String, String> getHeaders() {
        // The fallback from Collections.emptyMap is immutable, so a caller that writes to it gets
        // UnsupportedOperationException, while a stored map is returned as is and writes reach
        // this object.
        return headers == null ? Collections.emptyMap() : headers;
    }

    public ContextDeep getContextDeep() {
        // An absent value becomes the shared ContextDeep.EMPTY constant.
        return contextDeep == null ? ContextDeep.EMPTY : contextDeep;
    }

    public List<TransactionType> getTransactionTypes() {
        // As with headers, a null list yields an immutable empty list, and a stored list is
        // returned without copying.
        return transactionTypes == null ? Collections.emptyList() : transactionTypes;
    }

    public boolean isCheckRent() {
        return checkRent;
    }

    public String getDescription() {
        return description;
    }

    public List<AgeLimit> getLimits() {
        return limits == null ? Collections.emptyList() : limits;
    }

    public List<String> getButtons() {
        return buttons == null ? Collections.emptyList() : buttons;
    }

    public Item getDataPin() {
        return dataPin;
    }
}
