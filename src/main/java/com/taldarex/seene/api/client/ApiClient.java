package com.taldarex.seene.api.client;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Interface for performing HTTP and JSON-encoded API requests.
 * <p>
 * This class supports JSON fields that are annotated with {@literal @}{@link com.google.gson.annotations.SerializedName
 * SerializedName}, allowing fields to have different names in the API than on the model object (which is a Java best
 * practice to avoid being restricted by API JSON naming decisions.)
 */
public interface ApiClient {

    /**
     * Make a POST request to the resource and return the result.
     *
     * @param uri The URI to submit the request to.
     * @throws IOException if an error occurs in the request, including a 4xx response, etc.
     */
    void post(String uri) throws IOException;

    /**
     * Make a PUT request to the resource and return the result.
     *
     * @param uri The URI to submit the request to.
     * @throws IOException if an error occurs in the request, including a 4xx response, etc.
     */
    void put(String uri) throws IOException;

    /**
     * Make a PATCH request to the resource and return the result.
     *
     * @param uri The URI to submit the request to.
     * @throws IOException if an error occurs in the request, including a 4xx response, etc.
     */
    void patch(String uri) throws IOException;

    /**
     * Make a DELETE request to the HTTP resource and return the result.
     *
     * @param uri The URI to submit the request to.
     * @throws IOException if an error occurs in the request, including a 4xx response, etc.
     */
    void delete(String uri) throws IOException;

    /**
     * Make a GET request to the HTTP resource and return the result.
     *
     * @param request Request object containing the request details including the URI, parameters, and type.
     * @return An API response with the requested data of the specified type.
     * @throws java.io.IOException if an error occurs in the request, including a 4xx response, etc.
     */
    ApiResponse get(ApiRequest request) throws IOException;

    /**
     * Make a POST request to the HTTP resource and return the result.
     *
     * @param uri    The URI to submit the request to.
     * @param params The parameter map which when using JSON encoding will be converted to a JSON
     *               object or array.
     * @param type   The type of the expected return value.
     * @param <V>    The type of the response.
     * @return The response from the API deserialized to an object based on the supplied type.
     * @throws IOException if an error occurs in the request, including a 4xx response, etc.
     */
    <V> V post(String uri, Map<String, String> params, Type type) throws IOException;

    /**
     * Make a PUT request to the HTTP resource and return the result.
     *
     * @param uri    The URI to submit the request to.
     * @param params The parameter map which when using JSON encoding will be converted to a JSON
     *               object or array.
     * @param type   The type of the expected return value.
     * @param <V>    The type of the response.
     * @return The response from the API deserialized to an object based on the supplied type.
     * @throws IOException if an error occurs in the request, including a 4xx response, etc.
     */
    <V> V put(String uri, Map<String, String> params, Type type) throws IOException;

    /**
     * Make a PATCH request to the HTTP resource and return the result.
     *
     * @param uri    The URI to submit the request to.
     * @param params The parameter map which when using JSON encoding will be converted to a JSON
     *               object or array.
     * @param type   The type of the expected return value.
     * @param <V>    The type of the response.
     * @return The response from the API deserialized to an object based on the supplied type.
     * @throws IOException if an error occurs in the request, including a 4xx response, etc.
     */
    <V> V patch(String uri, Map<String, String> params, Type type) throws IOException;

    /**
     * Make a DELETE request to the HTTP resource and return the result.
     *
     * @param uri    The URI to submit the request to.
     * @param params The parameter map which when using JSON encoding will be converted to a JSON
     *               object or array.
     * @throws IOException if an error occurs in the request, including a 4xx response, etc.
     */
    void delete(String uri, Map<String, String> params) throws IOException;

}
