/*
 * Declares the merchant endpoints for Retrofit, which builds the implementation and turns each
 * method into an HTTP request from its annotations. Login and token refresh return a Call, which
 * the caller executes or enqueues itself; every other method returns an RxJava Single that emits
 * one parsed body or fails once. Several calls chain by id: the member voucher id from points or
 * voucher validation is the path id for assigning points or redeeming.
 */
package com.lantavel.merchant.dao.api

import com.lantavel.merchant.dao.model.AssignPointRequest
import com.lantavel.merchant.dao.model.AssignPointResponse
import com.lantavel.merchant.dao.model.GenericResponse
import com.lantavel.merchant.dao.model.RefreshTokenResponse
import com.lantavel.merchant.dao.model.entitlement.EntitlementDetailResponse
import com.lantavel.merchant.dao.model.entitlement.EntitlementTransResponse
import com.lantavel.merchant.dao.model.master.CountryResponse
import com.lantavel.merchant.dao.model.member.EmailValidationRequest
import com.lantavel.merchant.dao.model.member.MemberDetailResponse
import com.lantavel.merchant.dao.model.member.MemberFormRequest
import com.lantavel.merchant.dao.model.member.MemberProgramResponse
import com.lantavel.merchant.dao.model.member.ValidationRequest
import com.lantavel.merchant.dao.model.model.EntityEntitlementResponse
import com.lantavel.merchant.dao.model.model.EntityVoucherResponse
import com.lantavel.merchant.dao.model.reward.RewardResponse
import com.lantavel.merchant.dao.model.settings.AppConfigResponse
import com.lantavel.merchant.dao.model.transaction.EntitlementTransactionUpdate
import com.lantavel.merchant.dao.model.transaction.RevertTransactionResponse
import com.lantavel.merchant.dao.model.transaction.UpdateTransactionRequest
import com.lantavel.merchant.dao.model.transaction.VoucherTransactionUpdate
import com.lantavel.merchant.dao.model.user.LoginRequest
import com.lantavel.merchant.dao.model.user.LoginResponse
import com.lantavel.merchant.dao.model.user.MerchantProfileResponse
import com.lantavel.merchant.dao.model.voucher.MemberValidationResponse
import com.lantavel.merchant.dao.model.voucher.MemberVoucherResponse
import com.lantavel.merchant.dao.model.voucher.VoucherDetailResponse
import com.lantavel.merchant.dao.model.voucher.VoucherTransactionResponse
import io.reactivex.Single
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The merchant API, relative to ApiRetrofit's base URL.
 */
interface ApiService {

    /**
     * Sent as a JSON body; a Call, unlike a Single, does nothing until it is executed or enqueued,
     * and can run synchronously on the calling thread.
     */
    @POST("auth/login")
    fun postLogin(@Body request: LoginRequest): Call<LoginResponse>

    @FormUrlEncoded
    @POST("auth/refresh")
    fun refreshToken(@Field("token") token: String): Call<RefreshTokenResponse>

    @GET("app-config")
    fun appConfig(): Single<AppConfigResponse>

    @GET("profile")
    fun merchantProfile(): Single<MerchantProfileResponse>

    @POST("members/validate")
    fun validateQrCode(@Body request: ValidationRequest): Single<MemberDetailResponse>

    @POST("members/validate-email")
    fun validateEmail(@Body request: EmailValidationRequest): Single<GenericResponse>

    /**
     * The path id is the member program id, not the member id; the body carries the profile fields
     * and the payment fields set just before this call.
     */
    @POST("member-programs/{id}/activate")
    fun activateMember(@Path("id") memberProgramId: Int, @Body request: MemberFormRequest): Single<GenericResponse>

    @GET("members/{id}/programs")
    fun getMemberAvailablePrograms(@Path("id") memberId: Int): Single<MemberProgramResponse>

    @GET("countries")
    fun getCountryList(): Single<CountryResponse>

    @POST("rewards")
    fun getRewards(@Body request: ValidationRequest): Single<RewardResponse>

    /**
     * Each returned Data.id is a member voucher id, the value assignPoints expects as its path id.
     */
    @POST("points")
    fun getPoints(@Body request: ValidationRequest): Single<MemberVoucherResponse>

    /**
     * Needs both qrCode and voucherId; the returned memberVoucherId is the id redeemVoucher puts
     * in its path.
     */
    @POST("members/validate-voucher")
    fun validateMemberQRCode(@Body request: ValidationRequest): Single<MemberValidationResponse>

    /**
     * type is appended as a query string, so a value X requests entity/vouchers?type=X.
     */
    @GET("entity/vouchers")
    fun getEntityVouchers(@Query("type") type: String): Single<EntityVoucherResponse>

    @GET("entity/vouchers/{id}")
    fun getEntityVoucher(@Path("id") id: Int): Single<VoucherDetailResponse>

    @GET("entity/entitlements")
    fun getEntityEntitlements(): Single<EntityEntitlementResponse>

    @GET("entity/entitlements/{id}")
    fun getEntityEntitlement(@Path("id") id: Int): Single<EntitlementDetailResponse>

    @POST("member-vouchers/{id}/redeem")
    fun redeemVoucher(@Path("id") id: Int, @Body request: UpdateTransactionRequest): Single<GenericResponse>

    @POST("member-entitlements/{id}/redeem")
    fun redeemEntitlement(@Path("id") id: Int, @Body request: UpdateTransactionRequest): Single<GenericResponse>

    @POST("member-vouchers/{id}/assign-points")
    fun assignPoints(@Path("id") memberVoucherId: Int, @Body request: AssignPointRequest): Single<AssignPointResponse>

    @GET("transactions/vouchers")
    fun getVoucherTransactions(): Single<VoucherTransactionResponse>

    @GET("transactions/entitlements")
    fun getEntitlementTransactions(): Single<EntitlementTransResponse>

    /**
     * POST with no body: the id in the path alone selects the transaction to revert.
     */
    @POST("transactions/vouchers/{id}/revert")
    fun revertVoucherTransaction(@Path("id") id: Int): Single<RevertTransactionResponse>

    /**
     * PUT sends the whole UpdateTransactionRequest; Gson leaves null fields out by default, so
     * only the values that were set reach the server.
     */
    @PUT("transactions/vouchers/{id}")
    fun updateVoucherTransaction(@Path("id") id: Int, @Body request: UpdateTransactionRequest): Single<VoucherTransactionUpdate>

    @PUT("transactions/entitlements/{id}")
    fun updateEntitlementTransaction(@Path("id") id: Int, @Body request: UpdateTransactionRequest): Single<EntitlementTransactionUpdate>
}
