package com.taldarex.seene.api;

import java.io.Serializable;
import java.util.List;

/**
 * The server's answer to a validation of user fields: whether they are valid and the errors
 * found.
 */
public class Validation implements Serializable {

    private static final long serialVersionUID = -3152093311402734611L;

    /**
     * There are no setters, so these fields can be filled only reflectively. They stay null when
     * absent.
     */
    private Boolean valid;
    private List<FieldError> errors;

    /**
     * Null when the answer had no valid field. Unboxing it then throws NullPointerException.
     */
    public Boolean isValid() {
        return valid;
    }

    public List<FieldError> getErrors() {
        return errors;
    }
}
