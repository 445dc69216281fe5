/*
 * A dialog that shows a fixed notice advising the user to wait, check the CBE server settings, or
 * contact the school administrator. The text is set in code, and ScrollingMovementMethod lets the
 * TextView scroll when the text is taller than the view.
 */
package net.dalneza.cbe.android.form.util;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.dalneza.cbe.android.R;

public class InfoKendalaFragment extends DialogFragment {

    public InfoKendalaFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_kendala, container, false);

        String tx = "Silahkan tunggu beberapa saat, mungkin server atau jaringan sekolah sedang sibuk. Periksa kembali pengaturan CBE Server nya atau hubungi Administrator Sekolah untuk informasi selanjutnya.\n\nTerima Kasih\n\n";
        TextView tv = (TextView) view.findViewById(R.id.tvInfoKendalaContent);
        tv.setText(tx);
        tv.setMovementMethod(new ScrollingMovementMethod());


        return view;
    }
}
