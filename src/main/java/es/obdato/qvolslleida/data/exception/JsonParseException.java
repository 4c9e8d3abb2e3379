package es.obdato.qvolslleida.data.exception;

import com.foxykeep.datadroid.exception.CustomRequestException;

/**
 * Exception thrown when a JSon parsing error occurs
 */
public class JsonParseException extends CustomRequestException {

    /**
     * A fixed serial id keeps serialized instances compatible between builds.
     */
    private static final long serialVersionUID = -8215064867471739222L;

}
