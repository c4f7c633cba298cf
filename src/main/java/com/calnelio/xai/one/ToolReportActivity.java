/*
 * Hosts the report view layout and records where it was opened from. onCreate copies the intent's
 * "from" extra into the from field, and the options menu offers one item that opens the order
 * records screen.
 */
package com.calnelio.xai.one;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.calnelio.xai.R;
import com.calnelio.xai.reduce.CoreOrderRecordsActivity;

import app.ui.BaseActivity;

/**
 * 查重报告activity
 */
public class ToolReportActivity extends BaseActivity {

  /**
   * Starts empty, and onCreate only overwrites it with a non-null extra, so after creation getFrom
   * returns either the extra or the empty string.
   */
  String from = "";

  public String getFrom() {
    return from;
  }

  public void setFrom(String from) {
    this.from = from;
  }

  @Override
  public String getAppId() {
    return ToolReportActivity.class.getName();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tool_fragment_view_report);


    Intent intent = this.getIntent();

    // This local shadows the field, so the value reaches the field only through setFrom.
    String from = intent.getStringExtra("from");

    logDebug("查重报告activity  from " + from);
    if (from != null) {
      setFrom(from);
    }

  }


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.view_report_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Any item other than report_rank goes to the base class.
    if (id == R.id.report_rank) {
      Intent intent = new Intent(this, CoreOrderRecordsActivity.class);
      startActivity(intent);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public Context getContext() {
    return this;
  }
}
