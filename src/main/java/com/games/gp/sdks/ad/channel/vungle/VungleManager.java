/*
 * Adapts the Vungle SDK to BaseChannel, serving AD and Video units alike as Vungle placements
 * addressed by unit id. doInitSDK initializes Vungle with the channel's app id and opens
 * mInitLatch when init ends, whether it succeeds or fails. doLoadUnit starts a thread per unit
 * that waits on the latch and posts loadAd to the handler from GetHandler. Both show methods go
 * through playAd, whose end callback reports close, then skip or completion, and reloads the
 * placement.
 */
package com.games.gp.sdks.ad.channel.vungle;

import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.share.OnResultListener;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import java.util.concurrent.CountDownLatch;

public class VungleManager extends BaseChannel {
    /**
     * Eagerly created singleton, reachable only through getInstance.
     */
    private static VungleManager Instance=new VungleManager();
    /**
     * Released by onSuccess, onError and a failed init call, so waiting loaders always wake once
     * init ends, if init was started at all. With an empty app id init never starts and loaders
     * block forever.
     */
    private static final CountDownLatch mInitLatch = new CountDownLatch(1);

    private VungleManager(){}

    public static VungleManager getInstance(){
        return Instance;
    }
    @Override
    protected void doInitSDK() {
        try {
            String vungleId = getAppId();
            // An empty app id skips init entirely; validateParam rejects the channel in the same
            // case.
            if (!TextUtils.isEmpty(vungleId)) {
                printLog(PushType.Null, "vungleId == " + vungleId);
                Vungle.init(vungleId, getActivity().getApplicationContext(), new InitCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.e("Vungle Init Success");
                        try {
                            mInitLatch.countDown();
                        }catch (Throwable e){
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        // The latch is released before logging, so waiters wake on failure as well
                        // and then read isInitialized as false.
                        try {
                            mInitLatch.countDown();
                        }catch (Throwable e){
                            e.printStackTrace();
                        }
                        if (throwable == null) {
                            Logger.e("Vungle Init onFailure: null..");
                        } else {
                            Logger.e("Vungle Init onFailure:" + throwable.getMessage());
                        }
                    }
                    @Override
                    public void onAutoCacheAdAvailable(String placementId) {
                        // Only logged; readiness is checked through canPlayAd instead of being
                        // tracked here.
                        Logger.e("Vungle Init onAutoCacheAdAvailable>> " + placementId);
                    }
                });
            }
        }catch (Exception e) {
            // If the init call itself throws, the latch is released here too; Errors are caught
            // for the same reason, so waiters are not left blocked.
            e.printStackTrace();
            mInitLatch.countDown();
        }catch (Error e) {
            mInitLatch.countDown();
        }
    }
    // Blocks the calling thread until SDK initialization has finished
    private void waitForInitSuccess(final OnResultListener callback){
        try {
            // Skips the latch when Vungle is already initialized; otherwise it waits and reports
            // isInitialized, and an interrupt reports false.
            if (Vungle.isInitialized()) {
                callback.OnResult(true, null);
            } else {
                mInitLatch.await();
                callback.OnResult(Vungle.isInitialized(), null);
            }
        }catch (Exception e){
            e.printStackTrace();
            callback.OnResult(false, null);
        }
    }
    @Override
    protected boolean doLoadUnit(final PushItem _item) {
        // Both types take the same path because each is loaded as a placement; any other type
        // returns false.
        boolean validate=true;
        switch (_item.mUnitType) {
            case Video:
                createAd(_item);
                break;
            case AD:
                createAd(_item);
                break;
            default:
                validate=false;
                break;
        }
        return validate;
    }
    protected void createAd(final PushItem _item){
        // The wait runs on its own thread, and the init result is ignored, so loadAd is posted
        // even after a failed init.
        new Thread(new Runnable() {
            @Override
            public void run() {
                waitForInitSuccess(new OnResultListener() {
                    @Override
                    public void OnResult(boolean _result, Object _object) {
                        GetHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                loadAd(_item);
                            }
                        });
                    }
                });
            }
        }).start();
    }
    private void loadAd(final PushItem _item){
        Vungle.loadAd(_item.mUnitId,new LoadAdCallback(){
            @Override
            public void onAdLoad(String placementReferenceId) {
                onAdLoaded(_item);
            }
            @Override
            public void onError(String placementReferenceId, Throwable throwable) {
                // A missing throwable is reported with a fixed fallback message instead of a null
                // one.
                onAdLoadFail(_item, throwable==null?"error_init":throwable.getMessage());
            }
        });
    }
    @Override
    public ChannelType getChannel() {
        return ChannelType.vungle;
    }
    @Override
    public void reloadAd(PushItem _item) {
        // Unlike createAd, this loads at once without waiting for init, and only when
        // PushPoolManager.checkCanLoadUnit allows the unit.
        if(PushPoolManager.checkCanLoadUnit(_item)) {
            loadAd(_item);
        }
    }
    @Override
    public void showVideo(int _scene, final PushItem _item) {
        super.showVideo(_scene, _item);
        playAd(_item);
    }
    @Override
    public void showAd(int _scene, final PushItem _item) {
        super.showAd(_scene, _item);
        playAd(_item);
    }
    private void playAd(final PushItem _item){
        Vungle.playAd(_item.mUnitId,null,new PlayAdCallback(){
            @Override
            public void onAdStart(String placementReferenceId) {
                onAdDisplay(_item);
            }
            @Override
            public void onAdEnd(String placementReferenceId, boolean completed, boolean isCTAClicked) {
                Logger.e("Vungle onAdEnd :"+placementReferenceId+","+completed+","+isCTAClicked);
                onAdClose(_item);
                // Only Video units can be skipped: a Video ending with completed=false reports
                // onAdSkip, while an AD unit always reports completion whatever completed says.
                // The placement is then reloaded for the next show.
                if(completed==false && _item.mUnitType!=PushType.AD){
                    onAdSkip(_item);
                }else{
                    onAdCompletion(_item);
                }
                reloadAd(_item);
            }
            @Override
            public void onError(String placementReferenceId, Throwable throwable) {
                // Playback errors are reported as load failures, with a fixed message when there
                // is no throwable.
                onAdLoadFail(_item,throwable==null?"null_play":throwable.getMessage());
            }
        });
    }
    @Override
    public boolean hasAdType(PushType _type) {
        boolean hasAd=false;
        switch (_type){
            case Video:
            case AD:
                hasAd=true;
                break;
        }
        return hasAd;
    }
    @Override
    public boolean validateParam(PushType _type) {
        // Every type is valid once an app id is set.
        return !TextUtils.isEmpty(getAppId());
    }

    @Override
    public boolean isReady(PushItem _item) {
        boolean isready=false;
        switch (_item.mUnitType){
            case Video:
            case AD:
                // Readiness is asked of Vungle per placement; types other than Video and AD are
                // never ready.
                isready=Vungle.canPlayAd(_item.mUnitId);
                break;
        }
        return isready;
    }
}
