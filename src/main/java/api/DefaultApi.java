/*
 * Empty BaseApi subclass exposing the inherited helpers, with no endpoints of its own.
 */
package api;

public class DefaultApi extends BaseApi {

}
