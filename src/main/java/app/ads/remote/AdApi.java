/*
 * A Retrofit interface for the two ad endpoints. Each POST sends its request object as the body
 * and returns an RxJava Observable of the response.
 */
package app.ads.remote;

import com.jalvator.ads.bid.bean.BidResponse;
import com.jalvator.ads.optBean.net.AdBidReq;
import com.jalvator.ads.optBean.net.AdConfigReq;
import com.jalvator.ads.optBean.net.AdConfigRsp;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AdApi {

    @POST("/admediation/init")
    Observable<AdConfigRsp> requestConfig(@Body AdConfigReq body);

    @POST("/bid/custom/wrapper?v=1")
    Observable<BidResponse> requestBid(@Body AdBidReq adBidReq);

}
