package com.dordetor.saathi.retrofitServices;

import com.dordetor.saathi.model.RegistrationModel;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * The server's REST calls; paths are relative to Constants.BASE_URL.
 */
public interface APIService {

    /** "ads": {imageName, Url}. */
    @GET
    Call<ResponseBody> getAdvertismentDynamic(@Url String url);

    /** Registers a mobile, or updates name and status of a known one: {profile, groups}. */
    @POST("user")
    Call<ResponseBody> registerUser(@Header("Content-Type") String contentType, @Body RegistrationModel registrationModel);

    /** "user?f=0&t=500[&search=x]": the registered users. */
    @GET
    Call<ResponseBody> getRegisterUser(@Url String url);

    /** "group?mobile=..." or "group?groupId=...": groups with their users. */
    @GET
    Call<ResponseBody> getGroupList(@Url String url);

    /** users is "id|type,id|type"; action "create" or "update". */
    @FormUrlEncoded
    @POST("group")
    Call<ResponseBody> createGroup(@Field("groupId") String groupId, @Field("groupName") String groupName,
                                   @Field("groupIcon") String groupIcon, @Field("users") String users,
                                   @Field("action") String action);

    /** A file as part "object": {name, type}. */
    @Multipart
    @POST("upload")
    Call<ResponseBody> uploadAudio(@Part MultipartBody.Part object, @Part("name") RequestBody name);
}
