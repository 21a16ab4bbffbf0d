package net.daltelio.desktop.vp.impl;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;

import net.daltelio.desktop.vp.system.LayoutAdapter;

/**
 * A dialog to ask for certain settings.
 */
public class AskDialog extends JFrame {
  public static final int SPACING_BETWEEN_COMPONENTS = 5;
  public static final int BUTTON_HEIGHT = 36;
  public static final int COLOR_CHOOSER_HEIGHT = 200;
  public static final int FILTER_MINIMUM_SIZE = 8;

  /**
   * The dialog's layout
   */
  private final class LayoutAskDialog extends LayoutAdapter {
    @Override
    public void layoutContainer(Container parent)
    {
      // The layout is shared by the content pane and the scrollable panel, so each branch
      // positions only that container's children; the panel is first given the content pane's
      // width so its rows can be sized from it.
      if (parent == scrollablePanel) {
        //First layout the scroll panel
        parent.setSize(getContentPane().getWidth(), 10);
      }
      int width = parent.getWidth();
      int height = parent.getHeight();

      //split into halfes
      int halfWidth = (width - 3 * SPACING_BETWEEN_COMPONENTS) / 2;
      if (parent == scrollablePanel) {
        int yPos = 0;
        // The input column is narrowed by the vertical scroll bar plus four spacings so it stays
        // visible when the bar appears.
        int minusWidth = scroll.getVerticalScrollBar().getWidth() + 4 * SPACING_BETWEEN_COMPONENTS;
        for (Row row : rows) {

          // The filter row keeps its place in the set but takes no height until enough rows exist.
          if (row == filterRow && !showFilter()) {
            continue;
          }
          int rowHeight = BUTTON_HEIGHT;
          // A color chooser needs far more height than the standard button-high row.
          if (row.component instanceof JColorChooser) {
            rowHeight = COLOR_CHOOSER_HEIGHT;
          }
          row.label.setBounds(SPACING_BETWEEN_COMPONENTS, yPos, halfWidth, rowHeight);
          row.component.setBounds(SPACING_BETWEEN_COMPONENTS * 2 + halfWidth, yPos, halfWidth - minusWidth, rowHeight);
          yPos += rowHeight + SPACING_BETWEEN_COMPONENTS;
        }
        scroll.setBounds(0, 0, contentPane.getWidth(), contentPane.getHeight() - BUTTON_HEIGHT);

        // The panel's height becomes the summed row heights, which is what lets the scroll pane
        // scroll.
        Dimension s = new Dimension(getContentPane().getWidth() - minusWidth, yPos);
        parent.setSize(s);
        parent.setPreferredSize(s);
      }
      else {
        cancel.setBounds(SPACING_BETWEEN_COMPONENTS, height - SPACING_BETWEEN_COMPONENTS - BUTTON_HEIGHT,
        halfWidth, BUTTON_HEIGHT);
        ok.setBounds(width - halfWidth - SPACING_BETWEEN_COMPONENTS, height - SPACING_BETWEEN_COMPONENTS - BUTTON_HEIGHT,
        halfWidth, BUTTON_HEIGHT);
      }
    }
  }

  /**
   * Represents one row int the dialog.
   * @param <T> The component's type
   * @param <R> The return type
   */

  private class Row<T extends JComponent, R> {

    /**
     * The label shown to the user
     */
    protected final JLabel label;
    /**
     * The component used to get the information.
     * A JCheckBox means yes/no.
     * A JTextArea is a string.
     * A JSpinner is a number.
     * A JColorChooser is a color.
     * A JComboBox is an enumerator of the possible values.
     */
    protected final T component;
    /**
     * The question text.
     */
    public final String question;

    /**
     * Constructor. Also adds the components to the scrollablePanel.
     * @param ask
     * The question a user gets asked.
     * @param comp
     * The component used to ask the user.
     */
    private Row(String ask, T comp) {
      this.question = ask;
      this.component = comp;
      this.label = new JLabel(question);
      label.setVerticalAlignment(JLabel.CENTER);
      label.setHorizontalTextPosition(JLabel.TRAILING);
      scrollablePanel.add(label);
      scrollablePanel.add(comp);
    }

    /**
     * Get the value depending on the component type.
     */
    public R getValue()
    {
      // The cast to R is unchecked; a caller asking for the wrong type only fails where the value
      // is used. An unknown component type yields null.
      if (component instanceof JSpinner) {
        JSpinner number = (JSpinner) component;
        return (R) number.getValue();
      }
      else if (component instanceof JTextArea) {
        JTextArea text = (JTextArea) component;
        return (R) text.getText();
      }
      else if (component instanceof JCheckBox) {
        JCheckBox check = (JCheckBox) component;
        return (R) Boolean.valueOf(check.isSelected());
      }
      else if (component instanceof JColorChooser) {
        JColorChooser color = (JColorChooser) component;
        return (R) color.getColor();
      }
      else if (component instanceof JComboBox) {
        JComboBox box = (JComboBox) component;
        return (R) box.getSelectedItem();
      }
      return null;
    }

    /**
     * Remove the control's from the scrollable panel
     */
    protected void unregister()
    {
      scrollablePanel.remove(label);
      scrollablePanel.remove(component);
    }
  }

  /**
   * Recolors row labels live as the user edits a regular expression that must match a whole
   * question.
   */
  private class RegexFilterRow extends Row<JTextArea, String> implements DocumentListener {
    public RegexFilterRow()
    {
      super("Filter", new JTextArea());
      component.setHighlighter(new DefaultHighlighter());
      component.getBackground();
      component.getDocument().addDocumentListener(this);
    }

    @Override
    @Deprecated
    protected void unregister() {
      super.unregister();
    }

    public void revalidate()
    {
      synchronized (this) {
        boolean visible = showFilter();
        component.setVisible(visible);
        label.setVisible(visible);
      }
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
      update();
    }

    private void update()
    {
      Pattern compile = null;
      // Every edit clears earlier error highlights.
      component.getHighlighter().removeAllHighlights();
      try {
        compile = Pattern.compile(component.getText());
      }
      catch (PatternSyntaxException e) {
        try {
          // Marks the character where the syntax error was found; if that index is out of range,
          // an empty highlight at 0 is placed instead.
          component.getHighlighter().addHighlight(e.getIndex(), e.getIndex() + 1, DefaultHighlighter.DefaultPainter);
        }
        catch (BadLocationException range) {
          try {
            component.getHighlighter().addHighlight(0, 0, DefaultHighlighter.DefaultPainter);
          }
          catch (BadLocationException e2) {
            //must not happen
            throw new RuntimeException(e2);
          }
        }
      }
      for (Row row : rows) {
        if (row == this) {
          continue;
        }
        // While the pattern is invalid or empty every label stays black, so no row looks filtered
        // out.
        if (compile != null && !compile.pattern().isEmpty()) {
          boolean mark = compile.matcher(row.question).matches();
          row.label.setForeground(mark ? Color.BLACK : Color.LIGHT_GRAY);
        }
        else {
          row.label.setForeground(Color.BLACK);
        }
      }
      repaint();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
      update();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
      update();
    }
  }

  /**
   * The count includes the filter row itself, so seven questions plus the filter reach the minimum
   * of 8.
   */
  private boolean showFilter()
  {
    return rows.size() >= FILTER_MINIMUM_SIZE;
  }

  /**
   * Insertion order decides the order of rows on screen; the filter row is added first in the
   * constructor.
   */
  private final LinkedHashSet<Row> rows = new LinkedHashSet<>();
  private final JButton cancel = new JButton(new AbstractAction("Cancel") {
    public void actionPerformed(ActionEvent e) {
      //cancel all
      synchronized (rows) {
        // Removal goes through the iterator; removing from the set directly inside this loop would
        // throw a ConcurrentModificationException.
        for (Iterator<Row> rowIter = rows.iterator(); rowIter.hasNext(); ) {
          Row row = rowIter.next();
          if (row == filterRow) {
            //do not unregister nor remove filter row
            continue;
          }
          row.unregister();
          //removing safely during iteration
          rowIter.remove();
        }
        // Fewer rows may drop below the filter threshold, so its visibility is recomputed.
        filterRow.revalidate();
      }
      setVisible(false);
      doLayout();
    }
  });
  private final JButton ok = new JButton(new AbstractAction("OK") {
    public void actionPerformed(ActionEvent e) {
      setVisible(false);
    }
  });
  private final JPanel scrollablePanel = new JPanel();
  private final JScrollPane scroll = new JScrollPane(scrollablePanel);
  private final Container contentPane = getContentPane();
  /**
   * Must come after scrollablePanel is initialized, because the Row constructor adds its
   * components to that panel.
   */
  private final RegexFilterRow filterRow = new RegexFilterRow();

  public AskDialog()
  {
    setAlwaysOnTop(true);
    LayoutAskDialog layout = new LayoutAskDialog();
    contentPane.setLayout(layout);

    // Keeps this window usable while a modal dialog blocks the rest of the toolkit.
    setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
    contentPane.add(cancel);
    contentPane.add(scroll);
    // The same layout instance serves both containers; it tells them apart by identity.
    scrollablePanel.setLayout(layout);
    contentPane.add(ok);
    setBackground(Color.red);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        setVisible(false);
      }
    });
    rows.add(filterRow);
  }

  /**
   * Add a question to be asked to the user.
   * @param <A>
   * The component's or return type.
   * Can be one of aboth.
   * @param title
   * Valid only for boolean questions as it is shown in the checkbox
   * @param question
   * A mandatory question to be asked to the user.
   * @param values
   * If one: A String, a number, a boolean or a color.
   * If more than one: The possible answers.
   */
  public synchronized <A> void addQuestion(String title, String question, A... values)
  {
    Objects.requireNonNull(question);
    JComponent input;
    // Exactly one value gives a typed input, more give a choice list, none throws.
    if (values.length == 1) {
      A proposal = values[0];
      // Double gets a fractional spinner; any other Number is truncated to int, so 2.7f becomes 2.
      if (proposal instanceof Double) {
        double number = (Double) proposal;
        SpinnerNumberModel model = new SpinnerNumberModel(number, -Double.MAX_VALUE, Double.MAX_VALUE, 0.1);
        input = new JSpinner(model);
      }
      else if (proposal instanceof Number) {
        Number number = (Number) proposal;
        SpinnerNumberModel model = new SpinnerNumberModel(number.intValue(), Integer.MIN_VALUE, Integer.MAX_VALUE, 1);
        input = new JSpinner(model);
      }
      else if (proposal instanceof String) {
        input = new JTextArea(proposal + "");
      }
      else if (proposal instanceof Boolean) {
        input = new JCheckBox(title, (Boolean) proposal);
      }
      else if (proposal instanceof Color) {
        JColorChooser color = new JColorChooser((Color) proposal);
        color.setPreviewPanel(new JPanel());
        input = color;
      }
      else {
        throw new RuntimeException("Type not supported yet:" + proposal.getClass());
      }
    }
    else if (values.length > 1) {
      JComboBox<A> box = new JComboBox<>(values);
      box.setEditable(false);
      input = box;
    }
    else {
      throw new RuntimeException("Size not supported:" + values.length);
    }
    //now add to synchronous list
    synchronized (rows) {
      // A question whose text is already present gets a second row; removeResult only finds the
      // first.
      rows.add(new Row<>(question, input));
    }
    filterRow.revalidate();
    doLayout();
  }

  /**
   * Gets the value for the question asked.
   * Can only be used once a question.
   * @param <A>
   * The value's type
   * @param question
   * Same question asked earlier.
   * @return
   * The answer if the question was asked before, else null.
   */
  public <A> A removeResult(String question)
  {
    synchronized (rows) {
      for (Row r : rows) {
        if (r.question.equals(question)) {
          A value = (A) r.getValue();
          r.unregister();
          // Returning right after removal keeps the for-each iterator from being used again on the
          // changed set.
          rows.remove(r);
          filterRow.revalidate();
          return value;
        }
      }
      return null;
    }
  }

}
