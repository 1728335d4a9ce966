/*
 * Shows a title and a long description received through the intent and, when a project id is also
 * passed, loads that project's attachment images below them. The id defaults to -1, which hides
 * the image strip. Otherwise getAttachmentImage requests the attachment list, inflates one square
 * thumbnail per attachment with its review-state label, and tags each thumbnail with its
 * AttachmentImage. Tapping a thumbnail reads that tag and opens a dialog in which the full image
 * loads and becomes zoomable once it arrives.
 */
package com.welbelor.rongtou.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welbelor.rongtou.BaseActivity;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.WSDApplication;
import com.welbelor.rongtou.model.AttachmentImage;
import com.welbelor.rongtou.util.NetworkClient;
import com.welbelor.rongtou.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 投资项目的详情，一般用于显示长篇介绍的界面
 */
public class InvestDetailDisplayActivity extends BaseActivity {
    String title;
    String description;
    /**
     * -1 marks the case with no project id, and it is also the default used when reading the
     * intent.
     */
    int financeInfoId = -1;
    LinearLayout imageContainer;
    List<AttachmentImage> attachmentImageList = new ArrayList<AttachmentImage>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.title = getIntent().getStringExtra("title");
        this.description = getIntent().getStringExtra("description");
        this.financeInfoId = getIntent().getIntExtra("financeInfoId", -1);
        setContentView(R.layout.activity_invest_detail_item);
        imageContainer = (LinearLayout) findViewById(R.id.activity_invest_detail_imageContainer);
        ((TextView) findViewById(R.id.activity_invest_detail_item_description)).setText(description);
        if (financeInfoId != -1) {
            initImages(financeInfoId);
        } else {
            imageContainer.setVisibility(View.GONE);
        }
    }

    //获取审核图片
    private void initImages(int financeInfoId) {
        getAttachmentImage(financeInfoId);
    }

    private void getAttachmentImage(int financeInfoId) {
        // Same code scheme as the detail request, a fixed prefix plus the id, so id 42 gives
        // 2001042.
        String code = "20010" + financeInfoId;
        mNetworkClient
                .isWaitingShow(false)
                .doRequestData(code, new NetworkClient.Response() {
                    @Override
                    public void onSuccess(Object obj) {
                        AttachmentImage attachmentImage = new Gson().fromJson((String) obj, AttachmentImage.class);
                        LayoutInflater inflater = getLayoutInflater();
                        View child = null;
                        if (attachmentImage != null) {
                            // Thumbnails are built from the accumulated list after the response's
                            // data set has been appended to it.
                            attachmentImageList.addAll(attachmentImage.ATTACHMENT_DATA_SET);
                            // Width and height both equal the container's current height, so each
                            // thumbnail is square.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                                    (imageContainer.getHeight(), imageContainer.getHeight());
                            ImageView tempImageView;
                            TextView tempTextView;
                            for (AttachmentImage attachment : attachmentImageList) {
                                child = inflater.inflate(R.layout.item_attachment, null);
                                child.setLayoutParams(params);
                                // The tag carries the attachment so that the shared
                                // onClickListener can tell which image was tapped.
                                child.setTag(attachment);
                                child.setOnClickListener(onClickListener);
                                imageContainer.addView(child);
                                tempImageView = (ImageView) child.findViewById(R.id.item_attachment_imageView);
                                WSDApplication.displayImage(attachment.ATTACHMENT_PATH, tempImageView);
                                tempTextView = (TextView) child.findViewById(R.id.item_attachment_textView);
                                String state = attachment.ATTACHMENT_STATE;
                                // Codes 0, 1 and 2 map to pending, approved and rejected; anything
                                // else, null included, shows 未知.
                                if ("0".equals(state)) {
                                    state = "未审核";
                                } else if ("1".equals(state)) {
                                    state = "审核通过";
                                } else if ("2".equals(state)) {
                                    state = "审核不通过";
                                } else {
                                    state = "未知";
                                }
                                tempTextView.setText(state);
                            }
                        }
                    }

                    @Override
                    public void onFail(Object obj) {
                    }
                });
    }

    /**
     * One listener serves every thumbnail and depends on the tag set when that thumbnail was
     * inflated.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AttachmentImage attachment = (AttachmentImage) v.getTag();
            displayImage(attachment.ATTACHMENT_PATH);
        }
    };

    //显示大图
    private void displayImage(String image) {
        Dialog dialog = new Dialog(mContext);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.item_attachment_image);
        dialog.setTitle("审核详情");
        // Full width, with the height fitted to the content.
        dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        final ImageView imageView = (ImageView) dialog.findViewById(R.id.item_attachment_image_imageView);
        // Paths without an http prefix are treated as relative and joined to a fixed base address.
        if (!image.startsWith("http")) {
            image = "http://www.lending.example/" + image;
        }
        UIUtil.i("image_url", "image=>" + image);
        WSDApplication.getImageLoader().displayImage(image, imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Zoom and pan are attached only after the bitmap is in place; on failure the
                // dialog stays open without an image.
                new PhotoViewAttacher(imageView);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
        dialog.show();
    }


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The header shows the title passed in, which the detail page takes from the tapped
        // entry's text.
        setTitleBarCenterText(title);
    }
}
