/*
 * Measures download speed by first POSTing to the app server for temporary OSS credentials on a
 * background thread, then downloading a test object and timing the bytes read. The read loop runs
 * on the OSS callback thread and turns each gap of more than 50 ms into a speed sample, which it
 * posts to SpeedHandler. SpeedHandler runs on the main thread, records the rounded sample and
 * updates the gauge and the text. After 10 s, at the end of the stream, or on a failure, an
 * MSG_FINISH message averages the samples, opens NetSpeedCheckResultActivity with the average and
 * closes this screen. initOssClient must run before downloadTestObject, which uses the oss client
 * it builds.
 */
package com.melnetec.superclean.activity.netspeed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.melnetec.superclean.R;
import com.common.android.library_common.util_ui.AC_Base;
import com.melnetec.superclean.bean.BN_Oss;
import com.melnetec.superclean.customview.DownloadLock;
import com.melnetec.superclean.utils.JsonUtils;
import com.gyf.immersionbar.ImmersionBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.common.util.ActivityChecks;

/**
 * 网络测速界面
 */
public class NetSpeedCheckActivity extends AC_Base {

    // 发送消息
    public static final int MSG_SPEED_UPDATE=0x44;
    public static final int MSG_FINISH=0x55;
    /**
     * Time and byte count at the previous speed sample, so each new sample covers only the bytes
     * read since then; lastUpdateTime is reset when the download starts.
     */
    private long lastUpdateTime=0;
    private long lastBytes=0;
    /**
     * This screen's own samples, so a test left midway adds none to the next one. They are cleared
     * when MSG_FINISH is handled.
     */
    private List<Float> speedSamples=new ArrayList<>();

    /**
     * Created along with the activity on the main thread, so every message is handled there; this
     * keeps speedSamples and the views on one thread even though the download posts from another.
     */
    private final SpeedHandler handler=new SpeedHandler();
    private boolean checking;
    TextView speedText;
    DownloadLock downloadLock;
    private OSS oss;

    private OSSAsyncTask asyncTask;

    private class SpeedHandler extends Handler{
        @Override
        @SuppressLint("SetTextI18n")
        public void handleMessage( Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_SPEED_UPDATE:
                    // msg.obj is the BigDecimal built in the read loop; rounding half up to two
                    // places turns a value of about 1.236 into 1.24, shown as "1.24MB/S".
                    BigDecimal speed= (BigDecimal) msg.obj;
                    float roundedSpeed=speed.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
                    speedSamples.add(roundedSpeed);
                    downloadLock.setCompleteDegreeWithAddReduce(roundedSpeed);
                    String speedStr=String.valueOf(roundedSpeed)+"MB/S";
                    speedText.setText(speedStr);
                    Log.e("test","" + speed);
                    break;
                case MSG_FINISH:
                    // 平均速度
                    float avgSpeed=0;
                    // Averages this run's samples: 1.0 and 2.0 give 3.0 / 2 = 1.5, and with no
                    // samples, as after a failed signature request, the average stays 0.
                    float speedTotal=0;
                    for (Float sample:speedSamples){
                        speedTotal+=sample;
                    }

                    // 求平均值
                    if(!speedSamples.isEmpty()){
                       avgSpeed=speedTotal/speedSamples.size();
                    }
                    // Rounded again because averaging rounded samples can add digits: 1.0, 1.0 and
                    // 1.01 average to about 1.0033, which is sent as 1.0.
                    avgSpeed=new BigDecimal(avgSpeed).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

                    // 重置进度条
                    resetLock();

                    // 清空数组
                    speedSamples.clear();

                    // 进入结果界面
                    Intent gotoNetSpeedResult=new Intent(NetSpeedCheckActivity.this,NetSpeedCheckResultActivity.class);
                    // The result screen reads this float extra under the same key and uses 0 when
                    // it is missing.
                    gotoNetSpeedResult.putExtra("downLoadSpeed",avgSpeed);
                    startActivity(gotoNetSpeedResult);
                    // Finishing here means back from the result screen does not return to a
                    // completed test.
                    finish();

                    break;
            }
        }
        private void resetLock(){
            downloadLock.reset();
        }
    }

    // 通知测速结束
    private void notifyFinished(){
        // Once the screen is finishing or gone, no result screen is opened for it.
        if(!ActivityChecks.State.isAlive(this)){
            return;
        }
        // Posting lets this be called from the signature thread or the OSS callback thread while
        // the finish work still runs on the main thread in handleMessage.
        Message msg=new Message();
        msg.what=MSG_FINISH;
        handler.sendMessage(msg);
    }

    // 获取临时签名后开始测速
    private void startSpeedTest(){
        // The network calls run on their own thread because Android rejects network access on the
        // main thread.
        new Thread(){
            @Override
            public void run() {
                try {
                    URL url = new URL(getString(R.string.server_base_url) + "adsdk/api/oss/getTmpFileSign");
                    //打开连接
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    //超时时间
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    //允许输入
                    connection.setDoInput(true);
                    //传送类型
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Charset", "utf-8");
                    //连接
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    // Only HTTP 200 goes on; the body is read line by line and joined without
                    // separators, which a JSON document tolerates.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // 获取读取流
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        StringBuilder stringBuilder = new StringBuilder();
                        String temp;
                        while ((temp = bufferedReader.readLine()) != null) {
                            stringBuilder.append(temp);
                        }
                        String sResponse=stringBuilder.toString();
                        bufferedReader.close();

                        // Checked after the response arrives because the user may have left in the
                        // meantime; if the screen is gone, nothing more happens and no finish is
                        // posted.
                        if(ActivityChecks.State.isAlive(NetSpeedCheckActivity.this)){
                            // Maps the response's data object onto BN_Oss for the credentials,
                            // bucket and object key; if data is missing or is not an object, this
                            // throws and the catch below ends the test.
                            BN_Oss ossSign= JsonUtils.fromJson(((JsonObject) ((JsonObject) JsonParser.parseString(sResponse)).get("data")).toString(), BN_Oss.class);
                            // The client must exist before the download is requested, because
                            // downloadTestObject calls oss.
                            initOssClient(ossSign.getAccessKeyId(), ossSign.getAccessKeySecret(), ossSign.getSecurityToken());
                            downloadTestObject(ossSign.getBucket(), ossSign.getTestDownUrl());
                        }

                    } else {
                        // A refused signature ends the test too, with no samples.
                        notifyFinished();
                    }
                } catch (Exception e) {
                    // Any failure here, network or parsing, still moves on to the result screen,
                    // with an average of 0.
                    e.printStackTrace();
                    notifyFinished();
                }

            }
        }.start();
    }

    // 初始化控件
    private void initViews(){
        ImmersionBar.with(this).statusBarColor(R.color.main_color).fitsSystemWindows(true).init();
        downloadLock=findViewById(R.id.dl_check);
        speedText=findViewById(R.id.tv_net_speed);
        ImageView back=findViewById(R.id.iv_back);
        back.setOnClickListener(v -> finish());
        //启动测速
        startSpeedTest();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_speed_check);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁所有任务
        if(asyncTask!=null){
            // Cancelling the download and dropping queued messages keeps pending updates or a
            // queued finish from opening the result screen after this one is destroyed; when no
            // download was started, the handler queue is left as it is.
            asyncTask.cancel();
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Builds the client from the temporary STS credentials with 10 s timeouts and 0 retries, so a
     * failed request goes straight to onFailure and is not repeated inside the test window.
     */
    protected void initOssClient(String accessKeyId,String accessKeySecret,String securityToken) {
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(10 * 1000); // 连接超时
        conf.setSocketTimeout(10 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(0); // 失败后最大重试次数
        OSSLog.enableLog();
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        // 该AccessKeyId、AccessKeySecret是OSS的访问密钥
        oss = new OSSClient(getApplicationContext(), getString(R.string.oss_endpoint), credentialProvider, conf);
    }
    protected void downloadTestObject(String bucketName,String objectKey) {
        // 构造下载文件请求
        GetObjectRequest get = new GetObjectRequest(bucketName, objectKey);
        // lastUpdateTime opens the first sampling interval and firstTime marks the start of the 10
        // s limit; both are taken before the request is sent, so connection time counts toward
        // them.
        lastUpdateTime=System.currentTimeMillis();
        long firstTime=System.currentTimeMillis();
        // A one-element array, since the anonymous callback cannot reassign a captured local.
        final long[] totalBytes = {0};
        asyncTask = oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {

            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // 请求成功
                InputStream inputStream=result.getObjectContent();
                byte[] buffer=new byte[2048];
                int len;
                try {
                    // Reads in 2 KB chunks on the thread that delivers the OSS callback, not on
                    // the main thread.
                    while ((len=inputStream.read(buffer))!=-1){
                        long currentTime=System.currentTimeMillis();
                        float timeInterval=(currentTime-lastUpdateTime);
                        // A sample is taken only after more than 50 ms have passed, which limits
                        // updates to about 20 per second.
                        if(timeInterval>50){
                            // 计算速度
                            float speed=(totalBytes[0] - lastBytes)/timeInterval;
                            speed=speed/1024;
                            BigDecimal intervalSpeed=new BigDecimal(speed);
                            Message msg=new Message();
                            msg.what=MSG_SPEED_UPDATE;
                            msg.obj=intervalSpeed;
                            handler.sendMessage(msg);
                            lastUpdateTime=currentTime;
                            lastBytes=totalBytes[0];
                        }

                        totalBytes[0] +=len;
                        long totalTime=currentTime-firstTime;
                        // 10s后完成
                        if(totalTime>10000){
                            break;
                        }
                    }
                    // 通知测速结束
                    Message msg=new Message();
                    msg.what=MSG_FINISH;
                    handler.sendMessage(msg);

                } catch (IOException e) {
                    e.printStackTrace();
                    // A read error that follows cancellation in onDestroy does not finish the
                    // test; otherwise the samples gathered so far still produce a result.
                    if(!asyncTask.isCanceled()){
                        notifyFinished();
                    }
                } finally {
                    // Also releases the connection when the test stops reading at 10 s.
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }

            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if(clientException!=null){
                    clientException.printStackTrace();
                }
                // Failures caused by cancelling in onDestroy are ignored; any other failure ends
                // the test with whatever samples exist.
                if(!asyncTask.isCanceled()) {
                    notifyFinished();
                }
            }
        });
    }

}
