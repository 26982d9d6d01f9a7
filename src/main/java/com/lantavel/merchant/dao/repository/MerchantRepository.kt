/*
 * Wraps the app's remote API and local database behind RxJava Singles, so callers subscribe to get
 * merchant, member, reward, voucher, entitlement and transaction data. Most methods build a
 * service through ApiRetrofit.createService, then use a map step to reject missing payloads, apply
 * response metadata to each item and reshape the result. The profile and app-config fetches also
 * write into the local database and preferences, so a remote call refreshes what the local getters
 * later read. Two lazily opened OkHttp caches are shared across calls, and two methods use zip to
 * run several requests and return one combined result.
 */
package com.lantavel.merchant.dao.repository

import com.lantavel.merchant.dao.api.ApiService
import com.lantavel.merchant.dao.api.CacheInterceptor
import com.lantavel.merchant.dao.api.WebApiService
import com.lantavel.merchant.dao.model.AssignPointRequest
import com.lantavel.merchant.dao.model.AssignPointResponse
import com.lantavel.merchant.dao.model.EVoucherType
import com.lantavel.merchant.dao.model.GenericResponse
import com.lantavel.merchant.dao.model.MasterData
import com.lantavel.merchant.dao.model.entitlement.EntitlementDetailResponse
import com.lantavel.merchant.dao.model.entitlement.EntitlementTransResponse
import com.lantavel.merchant.dao.model.entitlement.EntitlementTransaction
import com.lantavel.merchant.dao.model.master.CountryResponse
import com.lantavel.merchant.dao.model.member.EmailValidationRequest
import com.lantavel.merchant.dao.model.member.MemberDetailResponse
import com.lantavel.merchant.dao.model.member.MemberFormRequest
import com.lantavel.merchant.dao.model.member.MemberProgramDetail
import com.lantavel.merchant.dao.model.member.ValidationRequest
import com.lantavel.merchant.dao.model.model.EntityBenefit
import com.lantavel.merchant.dao.model.model.EntityEntitlement
import com.lantavel.merchant.dao.model.model.EntityEntitlementResponse
import com.lantavel.merchant.dao.model.model.EntityVoucher
import com.lantavel.merchant.dao.model.reward.EntitlementInfo
import com.lantavel.merchant.dao.model.reward.RewardModel
import com.lantavel.merchant.dao.model.reward.RewardResponse
import com.lantavel.merchant.dao.model.reward.VoucherInfo
import com.lantavel.merchant.dao.model.settings.AppConfig
import com.lantavel.merchant.dao.model.settings.AppConfigResponse
import com.lantavel.merchant.dao.model.transaction.EntitlementTransactionUpdate
import com.lantavel.merchant.dao.model.transaction.RevertTransactionResponse
import com.lantavel.merchant.dao.model.transaction.TransactionDataSet
import com.lantavel.merchant.dao.model.transaction.UpdateTransactionRequest
import com.lantavel.merchant.dao.model.transaction.VoucherTransactionUpdate
import com.lantavel.merchant.dao.model.user.MerchantDetail
import com.lantavel.merchant.dao.model.user.MerchantProfileResponse
import com.lantavel.merchant.dao.model.voucher.MemberValidationResponse
import com.lantavel.merchant.dao.model.voucher.MemberVoucherResponse
import com.lantavel.merchant.dao.model.voucher.VoucherDetailResponse
import com.lantavel.merchant.dao.model.voucher.VoucherTransaction
import com.lantavel.merchant.dao.model.voucher.VoucherTransactionResponse
import com.lantavel.merchant.helper.SingletonHolder
import com.lantavel.merchant.mvvm.IDataManager
import com.lantavel.merchant.network.ApiRetrofit
import com.lantavel.merchant.utils.Constants
import com.lantavel.merchant.utils.DateTimeUtil
import com.lantavel.merchant.utils.StringUtil
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function4
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Collections
import okhttp3.Cache

/**
 * The constructor is private, so instances come only through the companion's SingletonHolder,
 * which is handed the constructor reference and the IDataManager that every service and DAO call
 * here reads.
 */
class MerchantRepository private constructor(private val dataManager: IDataManager) {

    private val tagName = "MerchantRepository"

    // OkHttp takes one Cache per directory at a time, so each is opened once and kept.
    private val countriesCache by lazy { Cache(File(dataManager.localCacheDir, "countries"), Constants.CACHE_SIZE) }
    /**
     * Opened on first use, by getVoucherTransactions, under the same local cache directory as the
     * countries cache but in its own subdirectory.
     */
    private val vouchersCache by lazy { Cache(File(dataManager.localCacheDir, "vouchers"), Constants.CACHE_SIZE) }

    companion object : SingletonHolder<MerchantRepository, IDataManager>(::MerchantRepository)

    fun getLocalAppConfig(): Single<AppConfig> {
        /**
         * Reads only what an earlier getRemoteAppConfig saved; no network request is made here.
         */
        return dataManager.appDatabase.appDao().appConfigDetail
    }

    fun getRemoteAppConfig(): Single<AppConfig> {
        return ApiRetrofit.createService(ApiService::class.java, dataManager).appConfig()
                .map {
                    val response: AppConfigResponse = it
                    // A null payload throws inside map, so subscribers receive it as onError
                    // rather than a crash on the calling thread.
                    val appConfig: AppConfig = response.data
                            ?: throw NullPointerException("")

                    appConfig.applyMetadata(response.metadata)

                    // The config is saved before id is read, so a null id throws after the save
                    // and leaves appConfigId and isAppConfigured unchanged.
                    dataManager.appDatabase.appDao().saveAppConfig(appConfig)
                    dataManager.appSettingPreference.appConfigId = appConfig.id!!
                    dataManager.appSettingPreference.isAppConfigured = true

                    // This is the same object as appConfig, already carrying the applied metadata.
                    return@map response.data
                }

    }

    fun getLocalMerchantProfile(): Single<MerchantDetail> {
        // Reads only what getRemoteMerchantProfile stored; getEntityBenefits also uses this local
        // copy rather than the network.
        return dataManager.appDatabase.merchantDao().getSingleMerchantDetail()
    }

    fun getRemoteMerchantProfile(): Single<MerchantDetail> {
        return ApiRetrofit.createService(ApiService::class.java, dataManager).merchantProfile()
                .map {
                    val response: MerchantProfileResponse = it
                    val merchantDetail: MerchantDetail = response.data
                            ?: throw NullPointerException("")
                    merchantDetail.applyMetadata(response.metadata)

                    // Saving inside map means the write happens on whatever scheduler the caller
                    // subscribes on, before the detail is emitted.
                    dataManager.appDatabase.merchantDao().saveMerchantDetail(merchantDetail)

                    return@map merchantDetail
                }

    }

    fun validateQrCode(qr: String): Single<MemberDetailResponse> {
        return ApiRetrofit.createService(ApiService::class.java, dataManager).validateQrCode(
                ValidationRequest().also { it.qrCode = qr })
                .map {
                    val response: MemberDetailResponse = it
                    // Both levels are checked, so a response with data present but no member still
                    // ends in onError with this message.
                    if (response.data == null || response.data!!.member == null) {
                        throw NullPointerException("Member details not found")
                    }
                    // The whole response is emitted, not only the member, so callers still see its
                    // other fields.
                    return@map it
                }
    }

    fun validateEmail(email: String?): Single<GenericResponse> {
        return ApiRetrofit.createService(ApiService::class.java, dataManager).validateEmail(EmailValidationRequest(email))
    }

    fun activateMember(memberProgramId: Int, formRequest: MemberFormRequest): Single<GenericResponse> =
            ApiRetrofit.createService(ApiService::class.java, dataManager).activateMember(memberProgramId, formRequest)

    fun getCountries(cacheInterceptor: CacheInterceptor): Single<MutableList<MasterData>> {
        // The lambda configures the client for this call only: it attaches the shared countries
        // cache and the caller's network interceptor, which is applied to responses as they arrive
        // from the network.
        return ApiRetrofit.createService(ApiService::class.java, dataManager) {
            it.cache(countriesCache)
            it.addNetworkInterceptor(cacheInterceptor)
        }
                .getCountryList().map {
                    val countryResponse: CountryResponse = it
                    // wrap each country into master data
                    val countryList = if (countryResponse.data != null) {
                        // A missing id becomes 0 and a missing name becomes an empty string, so
                        // every entry has both values; each entry is built with true as its third
                        // argument.
                        countryResponse.data!!.map { MasterData(it.id ?: 0, it.name ?: "", true) }.toMutableList()
                    } else Collections.emptyList<MasterData>()
                    // Sorting happens after wrapping, so the order comes from MasterValueCompare
                    // and not from the server.
                    Collections.sort(countryList, MasterData.MasterValueCompare())
                    return@map countryList
                }
    }

    fun getRewards(qr: String): Single<MutableList<RewardModel<*>>> {
        return ApiRetrofit.createService(ApiService::class.java, dataManager).getRewards(ValidationRequest()
                .also { it.qrCode = qr }).map {
            val response: RewardResponse = it
            val cdn = response.metadata?.cdn
            // Groups are added in a fixed order (points, vouchers, entitlements), and any group
            // whose list is null or empty is left out, so the result holds zero to three models.
            // For example, no points, two vouchers and one entitlement give two models: Vouchers,
            // then Entitlements.
            val list = mutableListOf<RewardModel<*>>()
            response.rewardDetail?.let {
                // points
                it.points?.takeIf { !it.isNullOrEmpty() }?.also { it.map { it.applyMetadata(response.metadata) } }?.also { points ->
                    list.add(RewardModel<VoucherInfo>().apply {
                        title = "Points"
                        type = "points"
                        this.list.addAll(points)
                    })
                }
                // vouchers
                it.vouchers?.takeIf { !it.isNullOrEmpty() }?.also { it.map { it.applyMetadata(response.metadata) } }?.also { vouchers ->
                    list.add(RewardModel<VoucherInfo>().apply {
                        title = "Vouchers"
                        type = "vouchers"
                        this.list.addAll(vouchers)
                    })
                }
                // entitlements
                it.entitlements?.takeIf { !it.isNullOrEmpty() }?.also {
                    it.map {
                        // Entitlements get no applyMetadata call here; instead their image is
                        // rewritten against the response's cdn value.
                        it.image = WebApiService.validateUrl(cdn, it.image)
                        // format date
                        it.expiryDate = DateTimeUtil.getServiceDateAsString(it.expiryDate, "dd MMM yyyy hh:mm a")
                    }
                }?.also { entitlements ->
                    list.add(RewardModel<EntitlementInfo>().apply {
                        title = "Entitlements"
                        type = "entitlements"
                        this.list.addAll(entitlements)
                    })
                }
            }
            return@map list
        }
    }

    fun getPoints(qr: String): Single<List<MemberVoucherResponse.Data>> {
        return ApiRetrofit.createService(ApiService::class.java, dataManager).getPoints(ValidationRequest().also { it.qrCode = qr })
                .map {
                    val response: MemberVoucherResponse = it
                    // Images are rewritten in place with StringUtil.getUrl, whereas getRewards
                    // uses WebApiService.validateUrl for entitlement images.
                    it.data?.map { it.image = StringUtil.getUrl(response.metadata?.cdn, it.image) }
                    // An empty list is emitted normally; only a missing list becomes an error.
                    return@map response.data ?: throw NullPointerException("No list")
                }
    }

    /**
     * getEntityBenefits passes enum names here, whereas getVoucherTransactions filters on the enum
     * values.
     */
    fun getEntityVouchers(type: String): Single<List<EntityVoucher>> {
        return ApiRetrofit.createService(ApiService::class.java, dataManager).getEntityVouchers(type)
                .map {
                    val response = it
                    it.data?.forEach {
                        it.applyMetadata(response.metadata)
                    }
                    return@map response.data ?: throw NullPointerException("No list")
                }
    }

    fun getEntityVoucher(id:Int): Single<EntityVoucher> {
        return ApiRetrofit.createService(ApiService::class.java, dataManager).getEntityVoucher(id)
                .map {
                    val response: VoucherDetailResponse = it
                    if (response.data != null) {
                        response.data?.applyMetadata(response.metadata)
                    }
                    // A null payload throws here. Since subscribeOn and observeOn are already
                    // applied, callers receive the result or error on the main thread without
                    // adding schedulers.
                    return@map response.data!!
                }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

    }

    fun getEntityEntitlements(): Single<List<EntityEntitlement>> {
        return ApiRetrofit.createService(ApiService::class.java, dataManager).getEntityEntitlements()
                .map {
                    val response: EntityEntitlementResponse = it
                    // Unlike getEntitlementTransactions, a missing list is an error here, not an
                    // empty result.
                    if (response.data == null) {
                        throw NullPointerException("No list")
                    }
                    response.data?.forEach {
                        it.applyMetadata(response.metadata)
                    }

                    return@map response.data!!
                }
    }

    fun getEntityBenefits(): Single<EntityBenefit> {
        // Each source is subscribed on the io scheduler, so the four run concurrently. The
        // combiner runs only once all four succeed, and any single error fails the whole Single.
        // No observeOn is applied, so results arrive on a background thread.
        return Single.zip(
                getLocalMerchantProfile().subscribeOn(Schedulers.io()),
                getEntityVouchers(EVoucherType.POINTS.name).subscribeOn(Schedulers.io()),
                getEntityVouchers(EVoucherType.VALUE.name).subscribeOn(Schedulers.io()),
                getEntityEntitlements().subscribeOn(Schedulers.io()),
                Function4 { merchant, points, vouchers, entitlements ->
                    val entityBenefit = EntityBenefit()
                    entityBenefit.merchantDetail = merchant
                    entityBenefit.points = points
                    entityBenefit.vouchers = vouchers
                    entityBenefit.entitlements = entitlements
                    return@Function4 entityBenefit
                })
    }

    fun getEntityEntitlement(id: Int): Single<EntityEntitlement> {
        return ApiRetrofit.createService(ApiService::class.java, dataManager).getEntityEntitlement(id)
                .map {
                    val response: EntitlementDetailResponse = it
                    if (response.data != null) {
                        response.data?.applyMetadata(response.metadata)
                    }
                    return@map response.data!!
                }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

    }

    fun redeemVoucher(request: UpdateTransactionRequest): Single<GenericResponse> {
        // A null id is sent as 0 in the path; the full request is still sent as the body.
        return ApiRetrofit.createService(ApiService::class.java, dataManager).redeemVoucher(request.id
                ?: 0, request)
    }

    fun redeemEntitlements(request: UpdateTransactionRequest): Single<GenericResponse> {
        return ApiRetrofit.createService(ApiService::class.java, dataManager).redeemEntitlement(request.id
                ?: 0, request)
    }

    fun getAllTransactions(): Single<TransactionDataSet> {
        // Neither source is given a scheduler here, unlike getEntityBenefits, so both subscribe on
        // whatever scheduler the caller chooses.
        return Single.zip(
                getVoucherTransactions(),
                getEntitlementTransactions(),
                BiFunction { voucherTransactions, entitlementTransactions ->
                    val data = TransactionDataSet()
                    data.voucherTransactions = voucherTransactions
                    data.entitleTransactions = entitlementTransactions
                    return@BiFunction data
                })
    }

    fun getVoucherTransactions(): Single<List<VoucherTransaction>> {
        return ApiRetrofit.createService(ApiService::class.java, dataManager) {
            // Uses the shared vouchers cache but adds no network interceptor, unlike getCountries.
            it.cache(vouchersCache)
        }
                .getVoucherTransactions()
                .map {
                    val response: VoucherTransactionResponse = it
                    // A missing transaction list becomes an empty list, so this never fails on a
                    // null payload.
                    val items = response.transactions ?: Collections.emptyList()
                    items.forEach { it.applyMetadata(response.metadata) }
                    // Metadata is applied to every item first, then only items whose voucher type
                    // equals the VALUE or POINTS enum value are kept. An item with no voucher or
                    // no type is dropped.
                    return@map items.filter { arrayOf(EVoucherType.VALUE.value, EVoucherType.POINTS.value).contains(it.voucher?.voucherType) }
                }
    }

    fun getEntitlementTransactions(): Single<List<EntitlementTransaction>> {
        return ApiRetrofit.createService(ApiService::class.java, dataManager).getEntitlementTransactions()
                .map {
                    val response: EntitlementTransResponse = it
                    // A missing list yields an empty result rather than an error.
                    val items = response.data ?: Collections.emptyList()
                    items.forEach { it.applyMetadata(response.metadata) }
                    return@map items
                }
    }

    fun revertVoucherTransaction(id: Int, voucherType: String?): Single<RevertTransactionResponse> {
        return ApiRetrofit.createService(ApiService::class.java, dataManager).revertVoucherTransaction(id)
                .map {
                    if (it.data?.newTransaction != null) {
                        it.data?.newTransaction?.applyMetadata(it.metadata)
                        // The caller's voucherType overwrites the server value on both
                        // transactions; passing null clears it.
                        it.data?.newTransaction?.voucher?.voucherType = voucherType
                    }
                    if (it.data?.revertedTransaction != null) {
                        it.data?.revertedTransaction?.applyMetadata(it.metadata)
                        it.data?.revertedTransaction?.voucher?.voucherType = voucherType
                    }
                    // The response is emitted even when both transactions are absent.
                    return@map it
                }
    }

    fun updateTransaction(request: UpdateTransactionRequest): Single<VoucherTransactionUpdate> {
        return ApiRetrofit.createService(ApiService::class.java, dataManager).updateVoucherTransaction(request.id
                ?: 0, request)
                .map {
                    // A missing payload is tolerated, and the whole response is emitted either
                    // way.
                    it.data?.applyMetadata(it.metadata)
                    return@map it
                }
    }

    fun updateEntitlementTransaction(request: UpdateTransactionRequest): Single<EntitlementTransactionUpdate> {
        return ApiRetrofit.createService(ApiService::class.java, dataManager).updateEntitlementTransaction(request.id
                ?: 0, request)
                .map {
                    it.data?.applyMetadata(it.metadata)
                    return@map it
                }
    }

    fun assignPointVoucher(memberVoucherId: Int, request: AssignPointRequest): Single<AssignPointResponse> = ApiRetrofit.createService(ApiService::class.java, dataManager).assignPoints(memberVoucherId, request)

    fun validateMemberVoucher(request: ValidationRequest): Single<MemberValidationResponse.Data> {
        return ApiRetrofit.createService(ApiService::class.java, dataManager).validateMemberQRCode(request)
                .map {
                    // A missing payload throws a NullPointerException, which subscribers receive
                    // as onError.
                    return@map it.data!!
                }
    }

    fun getMemberAvailablePrograms(memberId: Int): Single<List<MemberProgramDetail>> {
        return ApiRetrofit.createService(ApiService::class.java, dataManager).getMemberAvailablePrograms(memberId)
                .map {
                    val response = it
                    // A missing program list yields an empty list. When a list is present, the
                    // returned list is the same one that just had metadata applied.
                    val programs = response.data ?: Collections.emptyList()
                    programs.forEach { it.applyMetadata(response.metadata) }
                    return@map response.data ?: Collections.emptyList()
                }
    }
}
