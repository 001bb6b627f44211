/*
 * Reads the clickable links in the tv_policy text of the login and bind screens. It does this with
 * RemoteRequestUrl.IsUsEu off and on, in the default, Chinese and Thai locales, and checks that
 * the third link opens an AgreementDialog showing the rules text.
 */
package com.dropbox.mfsdk.view;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dropbox.mfsdk.SdkTestSupport;
import com.dropbox.mfsdk.request.RemoteRequestUrl;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class PolicyLinksTest extends ScreenTestBase {

    private static ClickableSpan[] spans(TextView policy) {
        // The policy text must be a Spanned; plain text would throw ClassCastException here.
        Spanned s = (Spanned) policy.getText();
        return s.getSpans(0, s.length(), ClickableSpan.class);
    }

    private static List<String> links(MFActivity a) {
        TextView policy = find(a, "tv_policy");
        Spanned s = (Spanned) policy.getText();
        List<String> out = new ArrayList<>();
        for (ClickableSpan c : spans(policy)) {
            out.add(s.subSequence(s.getSpanStart(c), s.getSpanEnd(c)).toString());
        }
        return out;
    }

    /** Both screens, both policy texts (regions with and without the rules link); the rules link opens its text. */
    private void check(List<String> withRules, List<String> withoutRules, String rulesText) {
        // IsUsEu is static, so finally puts it back to false even when an assertion fails. This
        // keeps other tests, and the rules check below, on the three-link text.
        try {
            for (int v : new int[]{MFActivity.V_SWITCH, MFActivity.V_BIND}) {
                RemoteRequestUrl.IsUsEu = false;
                assertEquals(withRules, links(open(v, null, null)));
                RemoteRequestUrl.IsUsEu = true;
                assertEquals(withoutRules, links(open(v, null, null)));
            }
        } finally {
            RemoteRequestUrl.IsUsEu = false;
        }
        MFActivity a = open(MFActivity.V_SWITCH, null, null);
        TextView policy = find(a, "tv_policy");
        // Index 2 is the rules link, which exists only while IsUsEu is false.
        spans(policy)[2].onClick(policy);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(AgreementDialog.class, dialog.getClass());
        // Polls until some TextView in the dialog shows exactly the rules text, rather than
        // asserting right after show.
        SdkTestSupport.await(() -> first(dialog.getWindow().getDecorView(),
                v -> v instanceof TextView && rulesText.equals(((TextView) v).getText().toString())) != null);
    }

    @Test
    public void defaultLanguageLinks() {
        check(List.of("Terms of Service", "Privacy Policy", "Management Rules"), List.of("Terms of Service", "Privacy Policy"),
                "Rules. Be fair to other players.");
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseLinks() {
        check(List.of("服务条款", "隐私权政策", "管理规则"), List.of("服务条款", "隐私权政策"), "游戏规则。请公平对待其他玩家。");
    }

    @Test
    @Config(qualifiers = "th")
    public void thaiLinksFitTheirOffsets() {
        // In Thai the privacy link's words differ between the two texts, and the rules text is
        // expected in English.
        check(List.of("ข้อกำหนดในการให้บริการ", "นโยบายความปลอดภัยส่วนตัว", "กฎการบริหารจัดการเกม"),
                List.of("ข้อกำหนดในการให้บริการ", "นโยบายการคุ้มครองข้อมูล"), "Rules. Be fair to other players.");
    }
}
