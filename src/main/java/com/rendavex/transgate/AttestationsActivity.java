/*
 * Shows a searchable, swipe-to-delete list of stored attestation records and handles attestation
 * requests that arrive either as a deep-link intent or as a scanned QR code. Both entry points
 * read the same query parameters and pass them to goVerify. goVerify looks the record up in
 * DataRepository. A matching record that already has a run result is either re-posted to its
 * callback (when a request triggered it) or shown in the success dialog (when the list triggered
 * it); any other case starts HooksActivity with the parameters as extras. The list is fed by
 * LiveData: the all-data observer drives the adapter until the first search, and after that the
 * searchData observer drives it. upDateView must run before any lookup or search, because it
 * creates dataRepository.
 */
package com.rendavex.transgate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.rendavex.transgate.entity.DataEntity;
import com.rendavex.transgate.entity.DataRepository;
import com.rendavex.transgate.okhttp.CallBackUtil;
import com.rendavex.transgate.okhttp.OkhttpUtil;

import java.util.List;
import java.util.Objects;

import okhttp3.Call;

public class AttestationsActivity extends AppCompatActivity {
    /**
     * Success dialog shared by list taps, stored-result display and successful re-posts; it is
     * created after upDateView, and only asynchronous callbacks use it.
     */
    MessageSuccess messageBox;
    /**
     * Registered as a field initializer so the launcher exists before the activity is started,
     * which the Activity Result API requires; openScanner launches it.
     */
    private final ActivityResultLauncher<Intent> scannerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled scan, or one that returns no data, is ignored silently.
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    String qrCodeContent = result.getData().getStringExtra("SCAN_RESULT");
                    if (qrCodeContent != null) {
                        Log.d("mainActivity", "扫描结果: " + qrCodeContent);
                        Uri uri = Uri.parse(qrCodeContent);
                        String app_id = "";
                        String schema_id = "";
                        String chain_type = "";
                        String account = "";
                        String task_index = "";
                        String callback_url = "";
                        // getQueryParameter throws on opaque URIs such as "mailto:x", so only
                        // hierarchical URIs are read.
                        if (uri != null && uri.isHierarchical()) {
                            // Each missing parameter becomes "", so the later equals and isEmpty
                            // checks never see null.
                            app_id = Objects.requireNonNullElse(uri.getQueryParameter("app_id"), "");
                            schema_id = Objects.requireNonNullElse(uri.getQueryParameter("schema_id"), "");
                            chain_type = Objects.requireNonNullElse(uri.getQueryParameter("chain_type"), "");
                            account = Objects.requireNonNullElse(uri.getQueryParameter("account"), "");
                            task_index = Objects.requireNonNullElse(uri.getQueryParameter("task_id"), "");
                            callback_url = Objects.requireNonNullElse(uri.getQueryParameter("callback_url"), "");
                            // The literal text "undefined" is treated the same as an absent
                            // account.
                            if (account.equals("undefined")) {
                                account = "";
                            }
                            // account and callback_url are optional; if any of the other four is
                            // missing, the scan does nothing.
                            if (!app_id.isEmpty() && !schema_id.isEmpty() && !chain_type.isEmpty() && !task_index.isEmpty()) {
                                Log.d("MainActivity", "intent");
                                // true marks the call as request-driven, so a stored result is
                                // re-posted rather than only displayed.
                                goVerify(app_id, schema_id, chain_type, account, task_index, true, callback_url);
                            }
                        } else {
                            Log.d("MainActivity", "nessingng");
                        }
                    }
                }
            }
    );

    /**
     * Overlay shown while postProof waits for the callback response.
     */
    private RelativeLayout loadingLayout;
    private DataRepository dataRepository;
    private DataAdapter dataAdapter;
    /**
     * Stays null until the first text change; once it is non-null, the all-data observer in
     * upDateView stops updating the adapter.
     */
    private LiveData<List<DataEntity>> searchData;
    private LinearLayout searchContainer;
    private EditText searchEditText;
    private TextView cancelButton;
    private int num;
    /**
     * 0 means the search container has not been measured yet; animateSearchContainerWidth records
     * the width on its first call.
     */
    private int initialWidth = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_attestations);
        // With edge-to-edge enabled, the root is padded by the system bar insets so content is not
        // drawn under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // Must come before the deep-link handling below, because it creates dataRepository, which
        // goVerify uses.
        upDateView();
        messageBox = new MessageSuccess(this);
        loadingLayout = findViewById(R.id.loading_dialog);
        // Same parsing and required-field rules as the scanner callback, applied to the intent
        // that launched the activity.
        Uri intentUri = getIntent().getData();
        if(intentUri!=null && intentUri.isHierarchical()) {
            String app_id = Objects.requireNonNullElse(intentUri.getQueryParameter("app_id"), "");
            String schema_id = Objects.requireNonNullElse(intentUri.getQueryParameter("schema_id"), "");
            String chain_type = Objects.requireNonNullElse(intentUri.getQueryParameter("chain_type"), "");
            String account = Objects.requireNonNullElse(intentUri.getQueryParameter("account"), "");
            String task_index = Objects.requireNonNullElse(intentUri.getQueryParameter("task_id"), "");
            String callback_url = Objects.requireNonNullElse(intentUri.getQueryParameter("callback_url"), "");
            if (account.equals("undefined")){
                account = "";
            }
            if (!app_id.isEmpty() && !schema_id.isEmpty() && !chain_type.isEmpty() && !task_index.isEmpty()) {
                Log.d("HooksActivity", "intent");
                goVerify(app_id, schema_id, chain_type, account, task_index, true, callback_url);
            }
        }
//        初始化参数controls
        findViewById(R.id.scan).setOnClickListener(view -> {
            openScanner();
        });
        searchContainer = findViewById(R.id.search_container);
        cancelButton = findViewById(R.id.cancel_button);
        searchEditText = findViewById(R.id.search_edit_text);
        // Gives the keyboard a Done key, which the editor action listener below handles.
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_DONE); // 设置为完成按钮
        searchEditText.setInputType(InputType.TYPE_CLASS_TEXT); // 确保输入类型为文本
        // 设置 EditText 获取焦点时更改搜索容器的宽度和显示取消按钮
        searchEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                animateSearchContainerWidth(true);
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                animateSearchContainerWidth(false);
                cancelButton.setVisibility(View.GONE);
            }
        });
        // 文本改变时触发沉浸式搜索
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // A query made only of whitespace trims to empty and falls back to the full list.
                String query = s.toString().trim();
                // Detaches the previous query's LiveData, so stale results cannot overwrite the
                // adapter after the query changes.
                if (searchData != null) {
                    searchData.removeObservers(AttestationsActivity.this);
                }
                if(!query.isEmpty()) {
                    searchData = dataRepository.search(query);
                    searchData.observe(AttestationsActivity.this, searchResults -> {
                        dataAdapter.updateData(searchResults);
                    });
                }else {
                    // Clearing the query still assigns searchData, so the all-data observer in
                    // upDateView stays suppressed and this observer refreshes the list instead.
                    searchData = dataRepository.getAllData();
                    searchData.observe(AttestationsActivity.this, searchResults -> {
                        dataAdapter.updateData(searchResults);
                    });
                }
            }
        });
//         设置 IME 操作监听器 点击完成按钮
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            // IME actions may arrive with a null event; a hardware Enter key arrives as a
            // KeyEvent, so both paths close the keyboard.
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                hideKeyboard();
                return true;
            }
            return false;
        });

        // 点击其他地方或点击取消按钮时，收起软键盘和取消按钮
        cancelButton.setOnClickListener(v -> {
            searchEditText.clearFocus();
        });
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down, a tap outside the focused EditText drops its focus and hides the
        // keyboard; the event is still dispatched as normal afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = getCurrentFocus();
            if (currentFocus instanceof EditText) {
                int[] location = new int[2];
                currentFocus.getLocationOnScreen(location);
                // Converts the raw screen point into the view's parent coordinates. Example: a
                // view at screen x 100 with left 20, tapped at raw x 90, gives 90 + 20 - 100 = 10,
                // which is less than 20, so the tap counts as outside.
                float x = ev.getRawX() + currentFocus.getLeft() - location[0];
                float y = ev.getRawY() + currentFocus.getTop() - location[1];
                if (x < currentFocus.getLeft() || x > currentFocus.getRight() || y < currentFocus.getTop() || y > currentFocus.getBottom()) {
                    currentFocus.clearFocus();
                    hideKeyboard();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
//    隐藏键盘
    private void hideKeyboard() {
        // Dropping focus also fires the focus listener, which collapses the search container.
        searchEditText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }
//  打开扫描二维码
    private void openScanner() {
        // The scan result comes back through the scannerLauncher callback, not through this
        // method.
        Intent intent = new Intent(this, BarcodeScannerActivity.class);
        scannerLauncher.launch(intent);
    }

    //已有结果则提交或展示，否则进入验证页面
    private void goVerify(String app_id, String schema_id, String chain_type, String account, String task_index, Boolean isCallOrScan, String callback_url) {
        // The lookup runs asynchronously and its result is handled on the UI thread, because it
        // shows dialogs and starts activities. Only the first returned entity is examined.
        dataRepository.getDataByAppIdOrSchemaId(app_id, schema_id, chain_type).thenAccept(dataEntities -> runOnUiThread(() -> {
            if (!dataEntities.isEmpty()) {
                DataEntity dataEntity = dataEntities.get(0);
                // A record is reused only when app_id, schema_id and chain_type match exactly, the
                // account matches ignoring case, and a run result is stored. Anything else falls
                // through to a new verification.
                if (app_id.equals(dataEntity.getApp_id()) &&
                        schema_id.equals(dataEntity.getSchema_id()) &&
                        account.equalsIgnoreCase(dataEntity.getAccount()) &&
                        chain_type.equals(dataEntity.getChain_type())&&
                        !TextUtils.isEmpty(dataEntity.getRun_result())
                ) {
                    // Deep-link and scan requests (true) re-post the stored proof; list taps
                    // (false) only show the dialog.
                    if (isCallOrScan) {
                        // The stored record's callback URL is used, while task_index comes from
                        // the current request.
                        postProof(dataEntity.getApp_id(), dataEntity.getSchema_id(), task_index, dataEntity.getCallback_url(), dataEntity.getRun_result(), dataEntity.getHrCondition());
                    } else {
                        messageBox.showDialog(this, dataEntity.getHrCondition());
                    }
                    return;
                }
            }
            // No reusable record exists, so HooksActivity runs the verification with the request's
            // own callback_url.
            Intent intent = new Intent(this, HooksActivity.class);
            intent.putExtra("app_id", app_id);
            intent.putExtra("schema_id", schema_id);
            intent.putExtra("chain_type", chain_type);
            intent.putExtra("account", account);
            intent.putExtra("task_id", task_index);
            intent.putExtra("callback_url", callback_url);
            startActivity(intent);
        }));
    }


    //重新回调提交
    private void postProof(String app_id, String schema_id, String task_index, String callback_url, String run_result, String[] hrCondition) {
        // The overlay is hidden again in both the failure and the response callbacks.
        loadingLayout.setVisibility(View.VISIBLE);
        try {
            // run_result must be JSON object text. task_index, app_id and schema_id are added to
            // it, or overwrite keys that already exist.
            JSONObject jsonObject = JSONObject.parseObject(run_result);
            jsonObject.put("task_index", task_index);
            jsonObject.put("app_id", app_id);
            jsonObject.put("schema_id", schema_id);
            OkhttpUtil.okHttpPostJson(callback_url, jsonObject.toJSONString(), new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    loadingLayout.setVisibility(View.GONE);
                    Log.d("HooksActivity", e.toString());
                }

                @Override
                public void onResponse(String response) {
                    loadingLayout.setVisibility(View.GONE);
                    Log.d("LogFile", "app_id: " + app_id);
                    Log.d("LogFile", "schema_id: " + schema_id);
                    Log.d("LogFile", "proof response: " + response);
                    try {
                        JSONObject json = JSONObject.parseObject(response);
                        // Success requires msg to equal "ok". A response without msg throws here
                        // and is handled by the catch below.
                        if (json.getString("msg").equals("ok")) {
                            messageBox.showDialog(AttestationsActivity.this, hrCondition);
                            LogUtils.saveSpecificLogToFile(AttestationsActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
        }
    }
//    更新界面显示
    private void upDateView() {
        // Verified records only show the dialog; unverified ones go through goVerify as list taps,
        // with false.
        dataAdapter = new DataAdapter();
        dataAdapter.setOnItemClickListener(dataEntity -> {
            if (dataEntity.getVerify()) {
                messageBox.showDialog(this, dataEntity.getHrCondition());
            } else {
                goVerify(dataEntity.getApp_id(), dataEntity.getSchema_id(), dataEntity.getChain_type(), dataEntity.getAccount(), dataEntity.getTask_index(), false, dataEntity.getCallback_url());
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(dataAdapter);
        // Gives each swiped row a single delete button.
        SwipeHelper swipeHelper = new SwipeHelper(this, recyclerView) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                UnderlayButton deleteButton = new UnderlayButton(
                        null,
                        R.mipmap.announce_delete,
                        Color.TRANSPARENT,
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                // The row's entity is read from the item view's tag, so the
                                // adapter's rows must carry their DataEntity as a tag.
                                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(pos);
                                View itemView = viewHolder.itemView;
                                DataEntity dataEntity = (DataEntity) itemView.getTag();
                                // The database delete comes first; the adapter row at the same
                                // position is removed on the UI thread once the delete has
                                // finished.
                                dataRepository.deleteById(dataEntity.getId()).thenRun(() -> runOnUiThread(() -> {
                                    dataAdapter.removeItem(pos);
                                }));
                            }
                        });
                underlayButtons.add(deleteButton);
            }
        };
        // The repository is created only after the adapter and swipe helper are set up, and before
        // any observer or lookup uses it.
        dataRepository = new DataRepository(this);
        dataRepository.getAllData().observe(this, allData -> {
            // The empty-state image follows the full data set, even during a search.
            if (!allData.isEmpty()) {
                findViewById(R.id.emptyImageView).setVisibility(View.GONE);
                // 搜索开始后列表由搜索结果更新
                if (searchData == null) {
                    dataAdapter.updateData(allData);
                }
            } else {
                findViewById(R.id.emptyImageView).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Focused, the width shrinks to 80% of the initial width; unfocused, it returns to the full
     * width. Example: 1000 px goes to 800 px and back. Each animation starts from the current
     * width, so an interrupted animation continues from wherever it stopped.
     */
    private void animateSearchContainerWidth(boolean isFocused) {
        // Recorded on the first call, after layout has run, so the later shrink is always measured
        // against the unshrunk width.
        if (initialWidth == 0) {
            initialWidth = searchContainer.getWidth();
        }

        final int startWidth = searchContainer.getWidth();
        final int endWidth = isFocused ? (int) (initialWidth * 0.8) : initialWidth;
        ValueAnimator animator = ValueAnimator.ofInt(startWidth, endWidth);
        animator.addUpdateListener(animation -> {
            int animatedValue = (int) animation.getAnimatedValue();
            ViewGroup.LayoutParams params = searchContainer.getLayoutParams();
            params.width = animatedValue;
            searchContainer.requestLayout(); // 确保布局变化被应用
        });
        // Constraints are switched when the animation starts, so the shrinking container stays
        // anchored at the start edge.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                adjustConstraints(isFocused);
            }
        });
        animator.setDuration(300);
        animator.start();

        // 控制"取消"按钮的显示和淡入淡出效果
        if (isFocused) {
            cancelButton.setVisibility(View.VISIBLE);
            Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            cancelButton.startAnimation(fadeIn);
        } else {
            Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            cancelButton.startAnimation(fadeOut);
            // The cancel button becomes GONE only after the fade-out ends, so the fade stays
            // visible.
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    cancelButton.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }
    }

    // 调整约束布局
    private void adjustConstraints(boolean isFocused) {
        // The parent must be a ConstraintLayout, or this cast throws.
        ConstraintLayout parentLayout = (ConstraintLayout) searchContainer.getParent();
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(parentLayout);

        // When focused, only the start edge is constrained, so the fixed width hugs the left side.
        // When unfocused, both edges are reconnected to the parent.
        if (isFocused) {
            // 清除 searchContainer 的 endToEnd 约束
            constraintSet.clear(searchContainer.getId(), ConstraintSet.END);
            // 添加 startToStart 约束
            constraintSet.connect(searchContainer.getId(), ConstraintSet.START, parentLayout.getId(), ConstraintSet.START);
        } else {
            // 恢复原始约束（endToEnd = parent）
            constraintSet.connect(searchContainer.getId(), ConstraintSet.START, parentLayout.getId(), ConstraintSet.START);
            constraintSet.connect(searchContainer.getId(), ConstraintSet.END, parentLayout.getId(), ConstraintSet.END);
        }
        constraintSet.applyTo(parentLayout);
    }
}
