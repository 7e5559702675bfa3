/*
 * Shows a drop-down panel of share targets for one link, then either shares through ShareSDK or
 * copies the link to the clipboard. The constructor initialises the SDK, inflates the panel and
 * wires every row to onClick, so showPopupWindow can be called straight away; calling it while the
 * panel is open closes it. Every share reports back through paListener, which only posts a Message
 * to handler, so the result Toast is shown on the handler's looper rather than inside the SDK
 * callback. The url, title and content given to the constructor are reused for every target.
 */
package com.taltador.zbszx1;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class SharePopupWindow implements View.OnClickListener{

    private PopupWindow popupWindow;
    private View conentView;
    private Activity context;

    /**
     * One listener is shared by all five platforms. Each callback packs the outcome into a
     * Message: arg1 is 1 for success, 2 for error and 3 for cancel. arg2 carries the SDK action
     * code, which handler does not read.
     */
    private PlatformActionListener paListener = new PlatformActionListener() {
        public void onError(Platform plat, int action, Throwable t) {
            //操作失败的处理代码
            Message msg = new Message();
                // Only the error path puts a String in obj, so only the failure Toast prints obj.
                // For success and cancel, obj holds the Platform and is ignored.
                msg.obj = plat.getName() + ", " + t.getMessage();
                msg.arg1 = 2;
                msg.arg2 = action;
            handler.sendMessage(msg);
        }

        public void onComplete(Platform plat, int action,
                               HashMap<String, Object> res) {
                //操作成功的处理代码
                Message msg = new Message();
                msg.obj = plat;
                msg.arg1 = 1;
                msg.arg2 = action;
                handler.sendMessage(msg);
            }

            public void onCancel(Platform plat, int action) {
                //操作取消的处理代码
                Message msg = new Message();
                msg.obj = plat;
                msg.arg1 = 3;
                msg.arg2 = action;
                handler.sendMessage(msg);

            }
    };
    /**
     * Built with the no-argument constructor while this object is created, so it is bound to the
     * looper of the constructing thread. paListener reads this field only when a callback runs,
     * after construction, so declaring it below paListener works. An arg1 outside 1 to 3 is
     * dropped silently.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            switch (msg.arg1) {
                case 1: {
                    Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
                }
                break;
                case 2: {
                    Toast.makeText(context, "分享失败：" + msg.obj.toString(),Toast.LENGTH_LONG).show();
                }
                break;
                case 3: {
                    Toast.makeText(context, "取消分享", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    };

    private RelativeLayout shareWeiXin;
    private RelativeLayout shareWeiXinFriend;
    private RelativeLayout shareSina;
    private RelativeLayout shareQphone;
    private RelativeLayout shareQzone;
    private RelativeLayout copyLink;
    private String url;
    private String title;
    private String content;

    public SharePopupWindow(Activity context, String url, String title, String content) {
        // The SDK is initialised before anything else because every click later calls
        // ShareSDK.getPlatform.
        ShareSDK.initSDK(context);//初始化shareSDK
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.url = url;
        this.context = context;
        this.title = title;
        this.content = content;
        conentView = inflater.inflate(R.layout.popupwindow_share, null);

        // The width is half the screen plus 50 pixels; for example, a 1080-pixel display gives 540
        // + 50 = 590 px. The height wraps the inflated layout.
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 创建popupWindow
        popupWindow = new PopupWindow(conentView, w / 2 + 50, ViewGroup.LayoutParams.WRAP_CONTENT);

        initView();
    }

    private void initView() {
        // Every id must exist in popupwindow_share; otherwise findViewById returns null and the
        // matching setOnClickListener call throws. All six rows share this object as their
        // listener, and onClick tells them apart by view id.
        shareWeiXin = (RelativeLayout) conentView.findViewById(R.id.shareWeiXin);
        shareWeiXinFriend = (RelativeLayout) conentView.findViewById(R.id.shareWeiXinFriend);
        shareSina = (RelativeLayout) conentView.findViewById(R.id.shareSina);
        shareQzone = (RelativeLayout) conentView.findViewById(R.id.shareQzone);
        shareQphone = (RelativeLayout) conentView.findViewById(R.id.shareQphone);
        copyLink = (RelativeLayout) conentView.findViewById(R.id.copyLink);


        shareWeiXin.setOnClickListener(this);
        shareWeiXinFriend.setOnClickListener(this);
        shareSina.setOnClickListener(this);
        shareQphone.setOnClickListener(this);
        shareQzone.setOnClickListener(this);
        copyLink.setOnClickListener(this);
    }

    /**
     * 显示popupWindow，已显示时则关闭
     */
    public void showPopupWindow(View parent) {
        // Works as a toggle. The open path reapplies background, focus, outside touch and
        // animation on every show, and update() pushes those settings to the window before
        // showAsDropDown.
        if (!popupWindow.isShowing()) {
            // 设置背景图片，点击区域以外的区域可以去掉popupWindow
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 设置此参数获得焦点，否则无法点击
            popupWindow.setFocusable(true);
            // 设置点击窗口外边窗口消失
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.AnimationPreview);
            popupWindow.update();
            // The horizontal offset is half the anchor's declared layout width; for example, 200
            // px gives 100. MATCH_PARENT (-1) gives 0 and WRAP_CONTENT (-2) gives -1.
            popupWindow.showAsDropDown(parent,parent.getLayoutParams().width/2,0);
        } else {
            System.out.println("popupwindow消失");
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Each share branch builds that platform's ShareParams, attaches paListener, starts the
        // share and closes the panel without waiting for the result, which arrives later as a
        // Toast. An unhandled id falls to default and leaves the panel open.
        switch (v.getId()) {
            case R.id.shareWeiXin://微信好友分享

                Wechat.ShareParams wXsp = new Wechat.ShareParams();
                wXsp.setTitle(title);
                wXsp.setShareType(Platform.SHARE_TEXT );
                wXsp.setText(content);
                wXsp.setShareType(Platform.SHARE_IMAGE);
                wXsp.setImageUrl ( "" );
                wXsp.setShareType(Platform.SHARE_WEBPAGE);
                wXsp.setUrl(url);

                Platform wx = ShareSDK.getPlatform(Wechat.NAME);
                wx.setPlatformActionListener ( paListener );
                wx.SSOSetting(true);
                wx.share(wXsp);
                popupWindow.dismiss();

                break;
            case R.id.shareWeiXinFriend://微信朋友圈分享

                WechatMoments.ShareParams weChatFSp = new WechatMoments.ShareParams();
                weChatFSp.setTitle(title);
                weChatFSp.setUrl(url);
                weChatFSp.setImageUrl("http://img.newsapp.example/zbs/default/videoapp/icon.png");
                weChatFSp.setShareType(Platform.SHARE_WEBPAGE);

                Platform wxpyq = ShareSDK.getPlatform(WechatMoments.NAME);
                wxpyq.setPlatformActionListener ( paListener );
                wxpyq.share(weChatFSp);

                popupWindow.dismiss();

                break;
            case R.id.shareSina://微博分享

                SinaWeibo.ShareParams sSsp = new SinaWeibo.ShareParams();
                // Weibo gets its text as the title followed directly by the url, because the empty
                // string between them adds nothing; for example, "News" and "u" give "Newsu".
                sSsp.setText(title+"" +
                        url);
                sSsp.setImagePath("");
                sSsp.setSiteUrl(url);
                sSsp.setComment("sina weibo");
                sSsp.setUrl(url);

                Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                weibo.setPlatformActionListener ( paListener );
                weibo.share ( sSsp );

                popupWindow.dismiss();

                break;
            case R.id.shareQzone://QQ空间分享
                QZone.ShareParams sp = new QZone.ShareParams();
                sp.setTitle(title);
                sp.setTitleUrl(url); // 标题的超链接
                sp.setText(content);
                sp.setImageUrl("");
                sp.setSite(title);
                sp.setSiteUrl(url);

                Platform qzone = ShareSDK.getPlatform (QZone.NAME);
                qzone.setPlatformActionListener(paListener);
                qzone.share ( sp );
                popupWindow.dismiss();
                break;
            case R.id.shareQphone://QQ分享

                QQ.ShareParams qPsp = new QQ.ShareParams();
                qPsp.setTitle(title);
                qPsp.setTitleUrl(url);
// 标题的超链接
                qPsp.setText(content);
                qPsp.setImageUrl("");

                Platform qq = ShareSDK.getPlatform (QQ.NAME);
                qq.setPlatformActionListener(paListener);
                qq.share(qPsp);
                popupWindow.dismiss();

                break;
            case R.id.copyLink:
                // Stores url as plain text through the android.text ClipboardManager. No Toast
                // confirms the copy, and the panel is closed as in the share branches.
                ClipboardManager mClipboardManager = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                mClipboardManager.setText(url);

                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

}
