package com.norrilor.serendipity.internal.servicelayer.retrofit.webapi;

import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestAnalytics;
import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestAuthentication;
import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestRegistration;
import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestServiceLayer;
import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestSessions;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseAuthentication;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseClientPoi;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseDelete;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseExport;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponsePOI;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseProfiles;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseRegistration;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseSocioeconomic;

import java.util.List;

import sensor.SensorData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface for webapi retrofit service layer
 */
public interface WebAPIService {

    /**
     * Serendipity registration
     *
     * @param request {@link com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestRegistration}
     * @return {@link retrofit2.Response} with {@link com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseRegistration}
     *
     */
    @POST("/mobile/api/v1.0/fwm/register")
    Call<ResponseRegistration> register(@Body RequestRegistration request);

    /**
     * Serendipity authentication
     *
     * @param requestAuthentication {@link com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestAuthentication}
     * @return {@link retrofit2.Response} with {@link ResponseAuthentication}
     */
    @POST("/mobile/api/v1.0/fwm/get_auth_token")
    Call<ResponseAuthentication> auth(@Body RequestAuthentication requestAuthentication);

    /**
     * Export SdK data from client
     *
     * @param authToken
     * @param clientId
     * @param frameWorkId
     *
     * @return {@link ResponseExport} with data including exports id
     *
     */
    @GET("/mobile/api/v1.0/fwm/framework_data")
    Call<ResponseExport> getFWExportDataId(@Header("Authentication-Token") String authToken, @Query("client_id") String clientId, @Query("framework_id") String frameWorkId);


    /**
     * delete framework data from client
     *
     * @param authToken
     * @param clientId
     * @param frameworkId
     *
     * @return {@link retrofit2.Response} with {@link ResponseDelete}
     *
     * */
    @DELETE("/mobile/api/v1.0/fwm/framework_data")
    Call<ResponseDelete> deleteFramework(@Header("Authentication-Token") String authToken, @Query("client_id") String clientId, @Query("framework_id") String frameworkId);

    /**
     * Get Socioeconomic codes for the given Tile Ids
     *
     * @param authToken
     * @param clientId
     * @param version
     * @param classification
     * @param tileIds
     *
     * @return {@link retrofit2.Response} with{@link ResponseSocioeconomic} or  error from the service
     */
    @GET("/mobile/api/v1.0/fwm/get_socioeconomic_codes")
    Call<ResponseSocioeconomic> getSocioeconomicCodes(@Header("Authentication-Token") String authToken,
                                                      @Query("client_id") String clientId,
                                                      @Query("version") int version,
                                                      @Query("classification") String classification,
                                                      @Query("tile_id") List<String> tileIds);

    /**
     * Sending sensor data to service layer
     *
     * @param authToken
     * @param dateHeader
     * @param clientId
     * @param framewordId
     * @param data
     *
     * @return {@link retrofit2.Response} from service
     *
     */
    @PUT("/mobile/api/v1.0/files/event")
    Call<Object> sendSensorData(@Header("Authentication-Token") String authToken,
                                @Header("DATE") String dateHeader,
                                @Query("client_id") String clientId,
                                @Query("framework_id") String framewordId,
                                @Body SensorData data);

    /**
     * Get geo-points for client details
     *
     * @param authToken
     * @param clientId
     * @param frameworkId
     * @param setId
     * @param tileIds
     * @return {@link retrofit2.Response} with {@link ResponseClientPoi} or optional error message from service
     */
    @GET("/mobile/api/v1.0/fwm/get_geo_points_for_client")
    Call<ResponseClientPoi> getClientGeoPoints(@Header("Authentication-Token") String authToken,
                                               @Query("client_id") String clientId,
                                               @Query("framework_id") String frameworkId,
                                               @Query("set_id") String setId,
                                               @Query("tile_id") List<String> tileIds);

    /**
     * Get geo-points details
     *
     * @param authToken
     * @param clientId
     * @param frameworkId
     * @param tileIds
     * @return {@link retrofit2.Response} with {@link ResponsePOI} or optional error message from service
     */
    @GET("/mobile/api/v1.0/fwm/get_geo_points")
    Call<ResponsePOI> getGeoPoints(@Header("Authentication-Token") String authToken,
                                   @Query("client_id") String clientId,
                                   @Query("framework_id") String frameworkId,
                                   @Query("tile_id") List<String> tileIds);


    /**
     * Every other call in this interface sends the token in the "Authentication-Token" header;
     * this one does too, so a rename of the header must be made in each method. The body is
     * serialised as the JSON for RequestAnalytics, and the response is read as an untyped Object,
     * so the caller can only check the status.
     */
    @POST("/mobile/api/v1.0/fwm/analytics")
    Call<Object> sendFrameworkAnalytics(@Header("Authentication-Token") String token, @Body RequestAnalytics requestAnalytics);

    /**
     * Send App Sessions to service layer
     *
     * @param authToken
     * @param requestSessions
     */
    @POST("/mobile/api/v1.0/core/app_session")
    Call<Object> sendSessions(@Header("Authentication-Token") String authToken,
                              @Body RequestSessions requestSessions);

    /**
     * Get available profiles from service layer
     * @param authToken
     * @param clientId
     * @param frameworkId
     * @param cvcqlVersion
     * @return {@link ResponseProfiles} or error
     */
    @GET("/mobile/api/v1.0/profile/get_definitions")
    Call<ResponseProfiles> getProfiles(@Header("Authentication-Token") String authToken,
                                       @Query("client_id") String clientId,
                                       @Query("framework_id") String frameworkId,
                                       @Query("cvcql_version") String cvcqlVersion);

    /**
     * Upload data to service layer
     * @param authToken
     * @param requestServiceLayer
     * @param type path segment for the type
     * @param name path segment for the name
     * @return {@link retrofit2.Response} from service
     */
    @POST("/mobile/api/v1.0/{type}/{name}")
    Call<Object> post2ServiceLayer(@Header("Authentication-Token") String authToken, @Body RequestServiceLayer requestServiceLayer, @Path("type") String type, @Path("name") String name);

}
