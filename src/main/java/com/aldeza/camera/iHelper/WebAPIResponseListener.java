package com.aldeza.camera.iHelper;

/**
 * <h1>WebAPIResponseListener Interface</h1>
 * This interface defines the call backs for network and our product.
 * 
 */
public interface WebAPIResponseListener {

    /**
     * This call back will trigger if request is succeed
     *
     * @param objects it will contain two values i.e. <tag_data identifier> and <result json object>
     */
    void onSuccessResponse(Object... objects);

    /**
     * This call back will trigger if in case of failure
     */
    void onFailureResponse(Object... objects);

    /**
     * This call back will trigger if in case of offline
     */
    void onOfflineResponse(Object... obj);
}
