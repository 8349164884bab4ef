/*
 * Shows a QR code for the device passed in the intent. onCreate reads the DeviceData, sets the
 * title to its nickname and starts generateCode. That method asks the server for a QR key for the
 * device's uuid. On success, encodeAsBitmap renders the key as a black-on-transparent QR bitmap
 * and places it in ivQrcode. If the intent carries no device, no request is made.
 */
package com.dalnotra.DalnotraSmart.ui.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.aliyun.alink.business.mtop.MTopResponseData;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.alibaba.NetManager;
import com.dalnotra.DalnotraSmart.base.BaseActivity;
import com.dalnotra.DalnotraSmart.base.CommTitleBar;
import com.dalnotra.DalnotraSmart.bean.DeviceData;
import com.dalnotra.DalnotraSmart.bean.QrCode;

import java.util.HashMap;

public class QrCodeActivity extends BaseActivity {

    @BindView(R.id.iv_qrcode)
    ImageView ivQrcode;

    DeviceData deviceData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_qrcode);
        ButterKnife.bind(this);
        title = new CommTitleBar(this);
        // Expects a Serializable DeviceData under the "data" key. If it is null, the title and QR
        // image are left unset.
        deviceData = (DeviceData)getIntent().getSerializableExtra("data");
        if (deviceData!=null){
            title.setTitle(deviceData.getNickName());
            generateCode();
        }
    }

    void generateCode(){
        HashMap<String, Object> params = new HashMap<>();
        params.put("uuid", deviceData.getUuid());
        NetManager.request("mtop.openalink.app.core.user.saveqr", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(final MTopResponseData data) {
                QrCode qrCode = JSON.parseObject(JSON.toJSONString(data.data), new TypeReference<QrCode>(){});
                // The image is drawn only when the response parses to a QrCode with a non-empty
                // key. Otherwise nothing changes on screen.
                if (qrCode!=null && !TextUtils.isEmpty(qrCode.getQrKey())){
                    Bitmap bitmap = encodeAsBitmap(qrCode.getQrKey());
                    ivQrcode.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onFailed(AError aError) {
            }
        });
    }

    /**
     * The code is sized from the image view's current width and height. Returns null if ZXing
     * throws WriterException.
     */
    Bitmap encodeAsBitmap(String content) {
        MultiFormatWriter writer = new MultiFormatWriter();
        Bitmap bitmap = null;
        try {
            BitMatrix result = writer.encode(content, BarcodeFormat.QR_CODE, ivQrcode.getWidth(), ivQrcode.getHeight());
            int w = result.getWidth();
            int h = result.getHeight();
            // A new int array is all zero, which in ARGB is fully transparent. So only dark
            // modules need writing.
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (result.get(x, y)) {
                        // The bit matrix is stored row-major. For w = 200, module (x = 5, y = 2)
                        // lands at index 2 * 200 + 5 = 405.
                        pixels[y * w + x] = 0xff000000;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // The stride equals w because each row of pixels is exactly one matrix row wide.
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
