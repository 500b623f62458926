/*
 * Holds a raw HashMap of parameters and defines no methods.
 */
package app.http;

import java.util.HashMap;

public class QueryParams {
    HashMap params = new HashMap();
}
