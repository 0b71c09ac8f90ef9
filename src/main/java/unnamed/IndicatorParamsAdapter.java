/*
 * The constructor builds every row once, in the order parameters, graph styles, levels, and binds
 * each to the indicator's current values; positions are indexes into that list, not parameter
 * indexes, since a parameter of unknown type gets no row. Each row pairs bind, which copies values
 * from the IndicatorInfo into its views, with commit, which writes the views back through the
 * ParamsProvider or straight into the IndicatorInfo. Listeners on the fields, spinners, check
 * boxes and colour picker call commit on every change, release commits all rows, and
 * resetToDefaults binds them all again.
 */
package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.types.IndicatorInfo;
import net.syronix.metatrader4.ui.indicators.view.LineStyleView;

/**
 * Builds the rows of the indicator parameters page from the indicator's ParamsProvider: one row
 * per parameter (by its type), one style row (colour and width) per graph, and a levels row that
 * hands the indicator to the levels page. Edits are written into the IndicatorInfo as they are
 * made.
 *
 * Parameter types: 1 period and 2 shift (integers), 4 the price the indicator is applied to
 * (IndicatorInfo.apply), 5 a choice from the provider's spinner (method, price field), 6 a decimal
 * number, 7 an on/off flag.
 */
public class IndicatorParamsAdapter {

    /** The parameters of one kind of indicator and where they are kept in IndicatorInfo. */
    public interface ParamsProvider {
        int getCount();

        int getType(int index);

        int getTitleResId(int index);

        int getGraphCount(IndicatorInfo indicatorInfo);

        /**
         * Called after a style row has written colour and width into the GraphInfo that getGraph
         * returned.
         */
        void onGraphChanged(int graph, IndicatorInfo indicatorInfo, IndicatorInfo.GraphInfo graphInfo);

        IndicatorInfo.GraphInfo getGraph(int graph, IndicatorInfo indicatorInfo);

        String getStyleName(Context context, int graph);

        /**
         * Text rows read getValueText, type 5 spinner rows take getValueFlags as their position,
         * and check rows read getValueInt.
         */
        String getValueText(int index, IndicatorInfo indicatorInfo);

        int getValueInt(int index, IndicatorInfo indicatorInfo);

        int getValueFlags(int index, IndicatorInfo indicatorInfo);

        /**
         * May return null, and the row then uses the applied-price list; type 4 rows never ask.
         */
        MetaTraderSpinner.HintAdapter getParamAdapter(int index);

        /**
         * The value is an Integer for types 1, 2, 5 and 7 (a check row sends 1 or 0, a spinner its
         * position) and a Double for type 6.
         */
        void setValue(int index, Object value, IndicatorInfo indicatorInfo);
    }

    public interface OnInfoChangedListener {
        /**
         * Called with the indicator when the levels row is tapped, after every row has been
         * committed.
         */
        void onInfoChanged(IndicatorInfo info);
    }

    /** One row: its view and how it shows the current values again. */
    private interface Row {
        View getView();

        void bind();

        /**
         * Writes the row's views back into the indicator; the levels row writes nothing.
         */
        void commit();
    }

    private final Context context;
    private final IndicatorInfo indicator;
    private final ParamsProvider provider;
    private final FragmentManager fragmentManager;
    private final LayoutInflater inflater;
    /**
     * Filled only in the constructor, so getView returns the same view for a position every time.
     */
    private final List<Row> rows = new ArrayList<>();
    private OnInfoChangedListener infoChangedListener;
    private boolean released;

    public IndicatorParamsAdapter(Context context, IndicatorInfo indicator, ParamsProvider provider, FragmentManager fragmentManager) {
        this.context = context;
        this.indicator = indicator;
        this.provider = provider;
        this.fragmentManager = fragmentManager;
        this.inflater = LayoutInflater.from(context);
        // Without an indicator or a provider no rows are built and getCount is 0.
        if (indicator == null || provider == null) {
            return;
        }
        for (int i = 0; i < provider.getCount(); i++) {
            Row row = createParamRow(i);
            if (row != null) {
                rows.add(row);
            }
        }
        // One style row per graph that getGraphCount reports, then a single levels row at the end.
        for (int g = 0; g < provider.getGraphCount(indicator); g++) {
            rows.add(createStyleRow(g));
        }
        rows.add(createLevelsRow());
        // Binding after all rows exist fills each view; listeners already attached may fire and
        // commit the values just shown.
        for (Row row : rows) {
            row.bind();
        }
    }

    /** The width spinner: 1 to 4 pixels, position = width - 1. */
    public static MetaTraderSpinner.HintAdapter<String> createHintAdapter(Context context) {
        MetaTraderSpinner.HintAdapter<String> adapter = new MetaTraderSpinner.HintAdapter<>(context,
                R.layout.record_param_spinner, R.id.param_title);
        // The four widths are added in pixel order, which the style rows rely on when they store
        // position + 1 as the width.
        adapter.setDropDownViewResource(R.layout.record_param_spinner_dropdown);
        adapter.add(context.getString(R.string.pixel_1));
        adapter.add(context.getString(R.string.pixel_2));
        adapter.add(context.getString(R.string.pixel_3));
        adapter.add(context.getString(R.string.pixel_4));
        return adapter;
    }

    public void setOnInfoChangedListener(OnInfoChangedListener listener) {
        infoChangedListener = listener;
    }

    public int getCount() {
        return rows.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not used because each row owns one view built in the constructor.
        return rows.get(position).getView();
    }

    /** Writes what is typed in the fields into the indicator. */
    public void release() {
        for (Row row : rows) {
            row.commit();
        }
    }

    /** Shows the indicator's values again, after they were reset to the defaults. */
    public void resetToDefaults() {
        // Only bind is called; the defaults must already be in the IndicatorInfo.
        for (Row row : rows) {
            row.bind();
        }
    }

    private Row createParamRow(final int index) {
        final int type = provider.getType(index);
        // Types 1, 2 and 6 become text rows, 4 and 5 spinner rows, 7 a check row; any other type
        // returns null and the constructor leaves it out.
        switch (type) {
            case 1:
            case 2:
            case 6:
                return createTextRow(index, type);
            case 4:
            case 5:
                return createSpinnerRow(index, type);
            case 7:
                return createCheckRow(index);
            default:
                return null;
        }
    }

    private Row createTextRow(final int index, final int type) {
        final View view = inflater.inflate(R.layout.param_text, null, false);
        ((TextView) view.findViewById(R.id.param_title)).setText(provider.getTitleResId(index));
        final EditText value = view.findViewById(R.id.param_value);
        // Type 6 allows a decimal point, type 2 (shift) a minus sign, and the rest plain digits.
        if (type == 6) {
            value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (type == 2) {
            value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else {
            value.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        final Row row = new Row() {
            // True while bind sets the text, so the commit that the TextWatcher fires does not
            // write the shown value straight back.
            private boolean binding;

            @Override
            public View getView() {
                return view;
            }

            @Override
            public void bind() {
                binding = true;
                value.setText(provider.getValueText(index, indicator));
                binding = false;
            }

            @Override
            public void commit() {
                if (binding) {
                    return;
                }
                // For type 2, a lone "-" typed on the way to "-3" fails to parse and the stored
                // shift stays until a digit follows.
                String text = value.getText().toString().trim();
                try {
                    if (type == 6) {
                        provider.setValue(index, Double.parseDouble(text), indicator);
                    } else {
                        provider.setValue(index, Integer.parseInt(text), indicator);
                    }
                } catch (NumberFormatException ignored) {
                    // an empty or partly typed number keeps the value stored before
                }
            }
        };
        value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke commits, so the indicator follows the field as it is typed.
                row.commit();
            }
        });
        return row;
    }

    private MetaTraderSpinner.HintAdapter<String> createApplyToAdapter() {
        MetaTraderSpinner.HintAdapter<String> adapter = new MetaTraderSpinner.HintAdapter<>(context,
                R.layout.record_param_spinner, R.id.param_title);
        adapter.setDropDownViewResource(R.layout.record_param_spinner_dropdown);
        adapter.add(context.getString(R.string.price_close));
        adapter.add(context.getString(R.string.price_open));
        adapter.add(context.getString(R.string.price_high));
        adapter.add(context.getString(R.string.price_low));
        adapter.add(context.getString(R.string.price_median));
        adapter.add(context.getString(R.string.price_typical));
        adapter.add(context.getString(R.string.price_weighted));
        // The two extra sources are offered only when the indicator allows them, so the list holds
        // 7 to 9 entries and the chosen position is what apply stores.
        if (indicator.canCalculateFromPrevious) {
            adapter.add(context.getString(R.string.previous_indicator_data));
        }
        if (indicator.canCalculateFromBase) {
            adapter.add(context.getString(R.string.first_indicator_data));
        }
        return adapter;
    }

    /**
     * The provider's adapter is raw-typed, which makes the assignment below unchecked.
     */
    @SuppressWarnings("unchecked")
    private Row createSpinnerRow(final int index, final int type) {
        final View view = inflater.inflate(R.layout.param_spinner, null, false);
        final MetaTraderSpinner spinner = view.findViewById(R.id.param_value);
        // Type 4 uses the applied-price list; type 5 uses the provider's list, or the
        // applied-price list when the provider gives none.
        MetaTraderSpinner.HintAdapter<String> adapter = type == 4 ? null : provider.getParamAdapter(index);
        if (adapter == null) {
            adapter = createApplyToAdapter();
        }
        adapter.setHintRes(provider.getTitleResId(index));
        spinner.setAdapter(adapter);
        // Taken once at creation; bind uses it to keep a stored index inside the list.
        final int count = adapter.getCount();
        final Row row = new Row() {
            @Override
            public View getView() {
                return view;
            }

            @Override
            public void bind() {
                int selected = type == 4 ? indicator.apply : provider.getValueFlags(index, indicator);
                // An index outside the list, such as 8 when only 7 prices are offered, selects
                // position 0 instead.
                spinner.setSelection(selected >= 0 && selected < count ? selected : 0);
            }

            @Override
            public void commit() {
                int position = spinner.getSelectedItemPosition();
                // A spinner with no selection leaves the stored value as it is.
                if (position < 0) {
                    return;
                }
                if (type == 4) {
                    indicator.apply = position;
                } else {
                    provider.setValue(index, position, indicator);
                }
            }
        };
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // setSelection in bind can fire this as well, writing the shown position back.
                row.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return row;
    }

    private Row createCheckRow(final int index) {
        final View view = inflater.inflate(R.layout.param_check, null, false);
        ((TextView) view.findViewById(R.id.param_title)).setText(provider.getTitleResId(index));
        final CheckBox check = view.findViewById(R.id.check);
        final Row row = new Row() {
            @Override
            public View getView() {
                return view;
            }

            @Override
            public void bind() {
                // Any non-zero value shows as checked; commit stores 1 or 0.
                check.setChecked(provider.getValueInt(index, indicator) != 0);
            }

            @Override
            public void commit() {
                provider.setValue(index, check.isChecked() ? 1 : 0, indicator);
            }
        };
        check.setOnCheckedChangeListener((button, checked) -> row.commit());
        return row;
    }

    private Row createStyleRow(final int graph) {
        final View view = inflater.inflate(R.layout.param_line, null, false);
        TextView title = view.findViewById(R.id.param_title);
        if (title != null) {
            title.setText(provider.getStyleName(context, graph));
        }
        final LineStyleView line = view.findViewById(R.id.param_line);
        final MetaTraderSpinner spinner = view.findViewById(R.id.param_value);
        final MetaTraderSpinner.HintAdapter<String> widths = createHintAdapter(context);
        // The graph's style name serves both as the row title and as the width spinner's hint.
        widths.setHintText(provider.getStyleName(context, graph));
        spinner.setAdapter(widths);

        final Row row = new Row() {
            @Override
            public View getView() {
                return view;
            }

            @Override
            public void bind() {
                IndicatorInfo.GraphInfo info = provider.getGraph(graph, indicator);
                if (info == null) {
                    return;
                }
                // Only the graph's first colour is shown and edited.
                line.setColor(info.colors[0]);
                // widths outside the spinner show as 1 pixel
                int width = info.width < 1 || info.width > widths.getCount() ? 1 : info.width;
                line.setLineWidth(width);
                // Width 3 selects position 2 and draws the preview 3 pixels wide.
                spinner.setSelection(width - 1);
            }

            @Override
            public void commit() {
                IndicatorInfo.GraphInfo info = provider.getGraph(graph, indicator);
                if (info == null) {
                    return;
                }
                // The preview line holds the colour between picks, so commit reads it from there.
                info.colors[0] = line.getColor();
                int position = spinner.getSelectedItemPosition();
                // Position 2 stores width 3; no selection stores 1.
                info.width = position < 0 ? 1 : position + 1;
                // The provider is told after both fields are written, with the same GraphInfo
                // object it returned.
                provider.onGraphChanged(graph, indicator, info);
            }
        };
        line.setOnClickListener(v -> {
            final ColorPickerDialog dialog = new ColorPickerDialog();
            dialog.setColor(line.getColor());
            dialog.show(fragmentManager, "");
            // A picked colour updates the preview, is committed into the graph, and then the
            // dialog closes.
            dialog.setOnColorSelectedListener(color -> {
                line.setColor(color);
                row.commit();
                dialog.dismiss();
            });
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The preview follows the chosen width: position 0 draws 1 pixel.
                line.setLineWidth(position + 1);
                row.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return row;
    }

    private Row createLevelsRow() {
        final View view = inflater.inflate(R.layout.record_levels_button, null, false);
        TextView title = view.findViewById(R.id.param_title);
        if (title != null) {
            title.setText(R.string.levels);
        }
        final TextView hint = view.findViewById(R.id.hint);
        view.setOnClickListener(v -> {
            if (infoChangedListener != null) {
                // Rows are committed first so the indicator handed to the levels page carries
                // values still in the fields; without a listener the tap does nothing.
                release();
                infoChangedListener.onInfoChanged(indicator);
            }
        });
        return new Row() {
            @Override
            public View getView() {
                return view;
            }

            @Override
            public void bind() {
                if (hint == null) {
                    return;
                }
                StringBuilder levels = new StringBuilder();
                // Each level shows its name, or its value when unnamed, so levels named Overbought
                // and unnamed at 30 give "Overbought, 30"; null entries are skipped.
                for (IndicatorInfo.LevelInfo level : indicator.levels) {
                    if (level == null) {
                        continue;
                    }
                    if (levels.length() > 0) {
                        levels.append(", ");
                    }
                    levels.append(level.name != null && !level.name.isEmpty() ? level.name : String.valueOf(level.level));
                }
                hint.setText(levels.toString());
            }

            // Levels are edited on the levels page, so this row has nothing to write.
            @Override
            public void commit() {
            }
        };
    }
}
