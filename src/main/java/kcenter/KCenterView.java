/*
 * Builds the main window: five tabs for detected devices, static devices, RADIUS clients, viewer
 * groups and settings, plus a menu bar whose items reach many of the same handlers as the buttons.
 * Most handlers create a fresh ServerConfig for each read or write and then reload the table,
 * combo or fields they touched, so the screen follows what was stored. Device jobs run through
 * BusyTaskDialog, while viewers and the web page reach a device through an SslRelayServer on a
 * free loopback port. main must set KCenterPath before the window is built, because the
 * constructor and the About text use it.
 */
package kcenter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

/**
 * The main window: the device list and the tabs that edit pcntrcnf.xml. Every forwarder passes
 * its event to one of the access$NNNN methods, which hand it to a named handler.
 */
public final class KCenterView extends JFrame {

    // The program's home folder, <user.home>/KCenter.
    static String KCenterPath;

    /**
     * Loaded once when the class initialises, so text() already works in the field initialisers
     * below and in main before any window exists; a missing key makes getString throw.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("kcenter/Bundle");
    /**
     * These names serve both as the entries of actionCombo and as the action names startRelay
     * looks up, so the Settings choice and the relay read the same stored authorization.
     */
    private static final String[] actionNames = {"Viewer", "WebPage"};

    /**
     * Built in the constructor from KCenterPath, so main has to set that path first.
     */
    final LogConfig logConfig;
    // The devices of the last detection, in table model order.
    List devices = new ArrayList();
    /**
     * Written by doDetectDevices and read by finishDeviceDetection; while true, an empty result
     * gives no message, as for the start-up scan.
     */
    private boolean silentDetection = true;

    // Devices tab
    final JTable deviceTable = new JTable();
    final DeviceTableModel deviceModel = new DeviceTableModel(deviceTable);
    final JButton detectButton = new JButton(text("Detect"));
    final JButton connectButton = new JButton(text("Connect"));
    final JButton webPageButton = new JButton(text("Web_Page"));
    final JButton backupButton = new JButton(text("Backup"));
    final JButton propertiesButton = new JButton(text("Properties"));
    final JButton exportButton = new JButton(text("Export"));

    // Static Devices tab
    final JTable staticTable = new JTable();
    /**
     * Starts empty and is filled by loadStaticDevices each time the Static Devices tab is
     * selected.
     */
    final HostTableModel staticModel = new HostTableModel(new ArrayList(), staticTable);
    final JTextField staticHostField = new JTextField(16);
    final JTextField staticPortField = new JTextField(6);
    final JButton staticAddButton = new JButton(text("Add"));
    final JButton staticUpdateButton = new JButton(text("Update"));
    final JButton staticRemoveButton = new JButton(text("Remove"));

    // RADIUS Clients tab
    final JTable radiusTable = new JTable();
    /**
     * Starts empty and is filled by loadRadiusClients each time the RADIUS Clients tab is
     * selected.
     */
    final HostTableModel radiusModel = new HostTableModel(new ArrayList(), radiusTable);
    final JTextField radiusDeviceField = new JTextField(16);
    final JTextField radiusPortField = new JTextField(6);
    final JTextField radiusSecretField = new JTextField(12);
    final JButton radiusAddButton = new JButton(text("Add"));
    final JButton radiusUpdateButton = new JButton(text("Update"));
    final JButton radiusRemoveButton = new JButton(text("Remove"));

    // Viewer Groups tab
    final JComboBox groupCombo = new JComboBox();
    final JTextField groupNameField = new JTextField(16);
    final CheckList groupList = new CheckList();
    final JButton groupSaveButton = new JButton(text("Save"));
    final JButton groupRemoveButton = new JButton(text("Remove"));
    final JButton groupOpenButton = new JButton(text("Open"));
    // The devices shown in groupList, by label.
    private final Map groupDevices = new LinkedHashMap();

    // Settings tab
    final JRadioButton viewerJavaRadio = new JRadioButton(text("Java_Viewer"));
    final JRadioButton viewerWindowsRadio = new JRadioButton(text("Windows_Viewer"));
    final JTextField viewerPathField = new JTextField(30);
    final JButton browseButton = new JButton(text("Browse..."));
    final JCheckBox debugLoggingBox = new JCheckBox(text("Debug_logging"));
    final JCheckBox fileLoggingBox = new JCheckBox(text("File_logging"));
    final JPasswordField oldPasswordField = new JPasswordField(12);
    final JPasswordField newPasswordField = new JPasswordField(12);
    final JPasswordField confirmPasswordField = new JPasswordField(12);
    final JButton changePasswordButton = new JButton(text("Change"));
    /**
     * The selected entry decides which action's authorization the fields below show and save.
     */
    final JComboBox actionCombo = new JComboBox(actionNames);
    final JCheckBox setAuthorizationBox = new JCheckBox(text("Set_authorization"));
    final JTextField userNameField = new JTextField(12);
    final JCheckBox dedicatedPasswordBox = new JCheckBox(text("Use_dedicated_password"));
    final JPasswordField authPasswordField = new JPasswordField(12);
    final JButton authSaveButton = new JButton(text("Save"));

    /**
     * Tab indices follow the addTab order in the constructor, and reloadSelectedTab switches on
     * those indices.
     */
    final JTabbedPane tabs = new JTabbedPane();

    // Menus
    final JMenuItem detectItem = new JMenuItem(text("Detect_Devices"));
    final JMenuItem exportItem = new JMenuItem(text("Export_Device_List"));
    final JMenuItem exitItem = new JMenuItem(text("Exit"));
    final JMenuItem connectItem = new JMenuItem(text("Connect"));
    final JMenuItem webPageItem = new JMenuItem(text("Web_Page"));
    final JMenuItem backupItem = new JMenuItem(text("Backup_Configuration"));
    final JMenuItem propertiesItem = new JMenuItem(text("Properties"));
    final JMenuItem openGroupItem = new JMenuItem(text("Open_Group"));
    final JMenuItem aboutItem = new JMenuItem(text("About"));

    /**
     * Builds every tab and the menus, then loads the saved settings before pack so the sizes fit
     * the loaded text.
     */
    KCenterView() {
        super("KCenter");
        logConfig = new LogConfig(KCenterPath);
        setDefaultCloseOperation(EXIT_ON_CLOSE);

        tabs.addTab(text("Devices"), devicesTab());
        tabs.addTab(text("Static_Devices"), staticDevicesTab());
        tabs.addTab(text("RADIUS_Clients"), radiusClientsTab());
        tabs.addTab(text("Viewer_Groups"), viewerGroupsTab());
        tabs.addTab(text("Settings"), settingsTab());
        // Registered after all tabs exist, so adding the tabs triggers no reload.
        tabs.addChangeListener(new TabsChangeForwarder(this));
        getContentPane().add(tabs, BorderLayout.CENTER);
        setJMenuBar(menus());
        // Only the Settings tab is filled here; the other config-backed tabs stay empty until they
        // are selected.
        loadSettings();
        pack();
    }

    private JComponent devicesTab() {
        detectButton.addActionListener(new DeviceScanAction(this));
        connectButton.addActionListener(new ConnectButtonForwarder(this));
        webPageButton.addActionListener(new WebPageButtonForwarder(this));
        backupButton.addActionListener(new BackupButtonForwarder(this));
        propertiesButton.addActionListener(new PropertiesButtonForwarder(this));
        exportButton.addActionListener(new ExportButtonForwarder(this));
        deviceTable.addMouseListener(new DeviceTableMouseForwarder(this));
        deviceTable.addKeyListener(new DeviceTableKeyForwarder(this));
        return tablePanel(deviceTable, row(detectButton, connectButton, webPageButton,
                backupButton, propertiesButton, exportButton));
    }

    private JComponent staticDevicesTab() {
        staticAddButton.addActionListener(new StaticAddButtonForwarder(this));
        staticUpdateButton.addActionListener(new StaticUpdateButtonForwarder(this));
        staticRemoveButton.addActionListener(new StaticRemoveButtonForwarder(this));
        staticPortField.addActionListener(new StaticPortFieldForwarder(this));
        staticTable.addMouseListener(new StaticTableMouseForwarder(this));
        return tablePanel(staticTable, row(new JLabel(text("Host")), staticHostField,
                new JLabel(text("Port")), staticPortField,
                staticAddButton, staticUpdateButton, staticRemoveButton));
    }

    private JComponent radiusClientsTab() {
        radiusAddButton.addActionListener(new RadiusAddButtonForwarder(this));
        radiusUpdateButton.addActionListener(new RadiusUpdateButtonForwarder(this));
        radiusRemoveButton.addActionListener(new RadiusRemoveButtonForwarder(this));
        radiusSecretField.addActionListener(new RadiusSecretFieldForwarder(this));
        radiusTable.addMouseListener(new RadiusTableMouseForwarder(this));
        JPanel south = new JPanel(new GridLayout(2, 1));
        south.add(row(new JLabel(text("Device")), radiusDeviceField, new JLabel(text("Port")),
                radiusPortField, new JLabel(text("Secret")), radiusSecretField));
        south.add(row(radiusAddButton, radiusUpdateButton, radiusRemoveButton));
        return tablePanel(radiusTable, south);
    }

    private JComponent viewerGroupsTab() {
        // Sizes the combo to the width of this text instead of the longest group name.
        groupCombo.setPrototypeDisplayValue("Viewer group name");
        groupCombo.addActionListener(new GroupComboForwarder(this));
        groupSaveButton.addActionListener(new GroupSaveButtonForwarder(this));
        groupRemoveButton.addActionListener(new GroupRemoveButtonForwarder(this));
        groupOpenButton.addActionListener(new GroupOpenButtonForwarder(this));
        groupNameField.addActionListener(new GroupNameFieldForwarder(this));
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(row(new JLabel(text("Group")), groupCombo, new JLabel(text("Name")), groupNameField),
                BorderLayout.NORTH);
        panel.add(new JScrollPane(groupList), BorderLayout.CENTER);
        panel.add(row(groupSaveButton, groupRemoveButton, groupOpenButton), BorderLayout.SOUTH);
        return panel;
    }

    private JComponent settingsTab() {
        // The group makes the two radios exclusive, so viewerType() can decide from
        // viewerJavaRadio alone.
        ButtonGroup viewerTypes = new ButtonGroup();
        viewerTypes.add(viewerJavaRadio);
        viewerTypes.add(viewerWindowsRadio);
        viewerJavaRadio.addActionListener(new JavaViewerRadioForwarder(this));
        viewerWindowsRadio.addActionListener(new WindowsViewerRadioForwarder(this));
        browseButton.addActionListener(new BrowseButtonForwarder(this));
        viewerPathField.addActionListener(new ViewerPathFieldForwarder(this));
        debugLoggingBox.addActionListener(new DebugLoggingBoxForwarder(this));
        fileLoggingBox.addActionListener(new FileLoggingBoxForwarder(this));
        changePasswordButton.addActionListener(new ChangePasswordButtonForwarder(this));
        confirmPasswordField.addActionListener(new ConfirmPasswordFieldForwarder(this));
        actionCombo.addActionListener(new ActionComboForwarder(this));
        setAuthorizationBox.addActionListener(new SetAuthorizationBoxForwarder(this));
        dedicatedPasswordBox.addActionListener(new DedicatedPasswordBoxForwarder(this));
        authSaveButton.addActionListener(new AuthSaveButtonForwarder(this));
        authPasswordField.addActionListener(new AuthPasswordFieldForwarder(this));
        userNameField.addActionListener(new UserNameFieldForwarder(this));

        // Zero rows in GridLayout means as many rows as are added, all in one column of equal
        // height.
        JPanel panel = new JPanel(new GridLayout(0, 1));
        panel.add(row(new JLabel(text("Viewer")), viewerJavaRadio, viewerWindowsRadio));
        panel.add(row(new JLabel(text("Viewer_path")), viewerPathField, browseButton));
        panel.add(row(debugLoggingBox, fileLoggingBox));
        panel.add(row(new JLabel(text("Old_password")), oldPasswordField,
                new JLabel(text("New_password")), newPasswordField));
        panel.add(row(new JLabel(text("Confirm_password")), confirmPasswordField, changePasswordButton));
        panel.add(row(new JLabel(text("Action")), actionCombo, setAuthorizationBox));
        panel.add(row(new JLabel(text("User_name")), userNameField, dedicatedPasswordBox));
        panel.add(row(new JLabel(text("Password")), authPasswordField, authSaveButton));
        return panel;
    }

    private JMenuBar menus() {
        detectItem.addActionListener(new DetectItemForwarder(this));
        exportItem.addActionListener(new ExportItemForwarder(this));
        exitItem.addActionListener(new ExitItemForwarder(this));
        connectItem.addActionListener(new ConnectItemForwarder(this));
        webPageItem.addActionListener(new WebPageItemForwarder(this));
        backupItem.addActionListener(new BackupItemForwarder(this));
        propertiesItem.addActionListener(new PropertiesItemForwarder(this));
        openGroupItem.addActionListener(new OpenGroupItemForwarder(this));
        aboutItem.addActionListener(new AboutItemForwarder(this));

        JMenuBar bar = new JMenuBar();
        bar.add(menu(text("File"), detectItem, exportItem, exitItem));
        bar.add(menu(text("Device"), connectItem, webPageItem, backupItem, propertiesItem));
        bar.add(menu(text("Groups"), openGroupItem));
        bar.add(menu(text("Help"), aboutItem));
        return bar;
    }

    private static JMenu menu(String name, JMenuItem... items) {
        JMenu menu = new JMenu(name);
        for (JMenuItem item : items) {
            menu.add(item);
        }
        return menu;
    }

    /**
     * Lays out the components left to right in the given order, wrapping when the row is too
     * narrow.
     */
    private static JPanel row(JComponent... components) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (JComponent component : components) {
            panel.add(component);
        }
        return panel;
    }

    /**
     * The table scrolls in the centre, and the controls sit below it at their preferred height.
     */
    private static JPanel tablePanel(JTable table, JComponent south) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        panel.add(south, BorderLayout.SOUTH);
        return panel;
    }

    static String text(String key) {
        return bundle.getString(key);
    }

    /**
     * Shows the localised text of the key in a modal message box over this window.
     */
    private void say(String key) {
        JOptionPane.showMessageDialog(this, text(key));
    }

    // The forwarders' targets.

    static void access$4800(KCenterView view, ActionEvent e) {
        // Several access methods reach the same handler, so a button and a menu item or a field's
        // Enter key can do the same job.
        view.showProperties();
    }

    static void access$5900(KCenterView view, MouseEvent e) {
        // Only a double click connects; the row under the pointer is used, and a click below the
        // last row gives -1 and is ignored.
        if (e.getClickCount() == 2) {
            int row = view.deviceTable.rowAtPoint(e.getPoint());
            if (row >= 0) {
                view.connectViewer(view.deviceModel.getDevice(row));
            }
        }
    }

    static void access$6000(KCenterView view, ActionEvent e) {
        // An empty selection gives null, which connectViewer answers with a message.
        view.connectViewer(view.selectedDevice());
    }

    static void access$6100(KCenterView view, ActionEvent e) {
        view.openWebPage();
    }

    static void access$6200(KCenterView view, ActionEvent e) {
        view.backupDevice();
    }

    static void access$6300(KCenterView view, ActionEvent e) {
        view.exportDeviceList();
    }

    static void access$6400(KCenterView view, ActionEvent e) {
        view.chooseViewerType();
    }

    static void access$6500(KCenterView view, ActionEvent e) {
        view.showProperties();
    }

    static void access$6600(KCenterView view, ActionEvent e) {
        // Detection started from here is not silent, so an empty result is reported.
        view.doDetectDevices(false);
    }

    static void access$6700(KCenterView view, ActionEvent e) {
        view.exit();
    }

    static void access$6800(KCenterView view, ActionEvent e) {
        view.showAbout();
    }

    static void access$8500(KCenterView view, ActionEvent e) {
        view.addStaticDevice();
    }

    static void access$8600(KCenterView view, ActionEvent e) {
        view.changeLogging();
    }

    static void access$8700(KCenterView view, MouseEvent e) {
        // Fills the fields from the selected row, not from the point of the mouse event.
        view.showStaticDevice();
    }

    static void access$8800(KCenterView view, ActionEvent e) {
        view.updateStaticDevice();
    }

    static void access$8900(KCenterView view, ActionEvent e) {
        view.removeStaticDevice();
    }

    static void access$9000(KCenterView view, ActionEvent e) {
        view.addStaticDevice();
    }

    static void access$9100(KCenterView view, ActionEvent e) {
        view.addRadiusClient();
    }

    static void access$9200(KCenterView view, MouseEvent e) {
        view.showRadiusClient();
    }

    static void access$9300(KCenterView view, ChangeEvent e) {
        // Any tab change reloads the newly selected tab from the configuration.
        view.reloadSelectedTab();
    }

    static void access$9400(KCenterView view, ActionEvent e) {
        view.enableAuthorizationFields();
    }

    static void access$9500(KCenterView view, ActionEvent e) {
        view.updateRadiusClient();
    }

    static void access$9600(KCenterView view, ActionEvent e) {
        view.removeRadiusClient();
    }

    static void access$9700(KCenterView view, ActionEvent e) {
        view.addRadiusClient();
    }

    static void access$9800(KCenterView view, ActionEvent e) {
        view.showViewerGroup();
    }

    static void access$9900(KCenterView view, ActionEvent e) {
        view.saveViewerGroup();
    }

    static void access$10000(KCenterView view, KeyEvent e) {
        // Only the Enter key connects; other keys are ignored here.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            view.connectViewer(view.selectedDevice());
        }
    }

    static void access$10100(KCenterView view, ActionEvent e) {
        view.removeViewerGroup();
    }

    static void access$10200(KCenterView view, ActionEvent e) {
        view.openViewerGroup();
    }

    static void access$10300(KCenterView view, ActionEvent e) {
        view.saveViewerGroup();
    }

    static void access$10400(KCenterView view, ActionEvent e) {
        view.browseViewerPath();
    }

    static void access$10500(KCenterView view, ActionEvent e) {
        // A typed path is stored trimmed; an empty field stores an empty path, which openViewer
        // later refuses.
        view.storeViewerPath(view.viewerPathField.getText().trim());
    }

    static void access$10600(KCenterView view, ActionEvent e) {
        view.changeMainPassword();
    }

    static void access$10700(KCenterView view, ActionEvent e) {
        view.changeMainPassword();
    }

    static void access$10800(KCenterView view, ActionEvent e) {
        view.showActionAuthorization();
    }

    static void access$10900(KCenterView view, ActionEvent e) {
        view.saveActionAuthorization();
    }

    static void access$11000(KCenterView view, ActionEvent e) {
        view.saveActionAuthorization();
    }

    static void access$11100(KCenterView view, ActionEvent e) {
        view.openViewerGroup();
    }

    static void access$11200(KCenterView view, ActionEvent e) {
        view.saveActionAuthorization();
    }

    // Start, exit, about and the tabs.

    public static void main(String[] args) throws InterruptedException, InvocationTargetException {
        // The home folder comes first, because LogConfig, ServerConfig use and the About text
        // depend on it.
        KCenterPath = System.getProperty("user.home") + File.separator + "KCenter";
        File home = new File(KCenterPath);
        // mkdirs is tried only when the folder is missing; if it still cannot be created, an error
        // box is shown and no window opens.
        if (!home.isDirectory() && !home.mkdirs()) {
            JOptionPane.showMessageDialog(null, text("COULDN'T_CREATE_PRIMACENTER_HOME_DIRECTORY."),
                    text("PRIMACENTER_INITIALIZE_FAILED"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // A one-element array lets the lambda hand the built window back to main.
        final KCenterView[] view = new KCenterView[1];
        // invokeAndWait builds and shows the window on the event thread and blocks main until that
        // is done.
        SwingUtilities.invokeAndWait(() -> {
            view[0] = new KCenterView();
            ServerConfig config = new ServerConfig();
            // Logging is configured from the stored flags before the window becomes visible.
            view[0].logConfig.configure(config.getBoolean("DebugLogging"), config.getBoolean("FileLogging"));
            view[0].setVisible(true);
        });
        // Queued after the window is visible; start-up detection is silent, so finding nothing
        // shows no message.
        SwingUtilities.invokeLater(() -> view[0].doDetectDevices(true));
    }

    private void exit() {
        // Disposes the window first, then ends the whole process, including any relay threads.
        dispose();
        System.exit(0);
    }

    private void showAbout() {
        // About_text receives KCenterPath as its only format argument.
        JOptionPane.showMessageDialog(this, String.format(text("About_text"), KCenterPath),
                text("About"), JOptionPane.INFORMATION_MESSAGE);
    }

    private void reloadSelectedTab() {
        // Index 0, the Devices tab, is not reloaded; its rows change only by detection.
        switch (tabs.getSelectedIndex()) {
            case 1:
                loadStaticDevices();
                break;
            case 2:
                loadRadiusClients();
                break;
            case 3:
                loadViewerGroups();
                break;
            case 4:
                loadSettings();
                break;
            default:
                break;
        }
    }

    // Device detection and the device jobs.

    final void doDetectDevices(boolean silent) {
        // Stores the mode for finishDeviceDetection, then runs the discovery task under a busy
        // dialog.
        silentDetection = silent;
        new BusyTaskDialog(this, text("Detect_Devices")).run(new DiscoveryTask(this));
    }

    final void finishDeviceDetection(List found) {
        // A new list, so later changes to the passed list do not reach devices.
        devices = new ArrayList(found);
        List rows = new ArrayList();
        for (int i = 0; i < devices.size(); i++) {
            DeviceMessage device = (DeviceMessage) devices.get(i);
            // Each row carries its index in devices, so rows and devices share one order.
            rows.add(new TableRow(device, device.getAddress(), i));
        }
        // Old rows are cleared first, so the table holds only the devices of this detection.
        deviceModel.rows.clear();
        deviceModel.addDevices(rows);
        if (!silentDetection && devices.isEmpty()) {
            say("No_devices_found");
        }
    }

    private DeviceMessage selectedDevice() {
        int row = deviceTable.getSelectedRow();
        // getSelectedRow gives -1 with no selection, which becomes null; every caller answers null
        // with a message.
        return row < 0 ? null : deviceModel.getDevice(row);
    }

    private void showProperties() {
        DeviceMessage device = selectedDevice();
        if (device == null) {
            say("Select_a_device");
            return;
        }
        // The argument order must match the placeholders of Properties_text, eleven values from
        // product name to uptime.
        String properties = String.format(text("Properties_text"), device.getProductName(),
                device.getServerName(), device.getMacAddress(), device.getAddress(),
                device.getSubnetMask(), device.getGateway(), device.getDns(), device.getHttpPort(),
                device.getTelnetPort(), device.getFirmwareBuild(), device.getUptime());
        JOptionPane.showMessageDialog(this, properties, text("Properties"), JOptionPane.INFORMATION_MESSAGE);
    }

    private void exportDeviceList() {
        String reportsDir = CsvExporter.ensureReportsDir(true);
        // A null folder means the reports folder is unavailable, and nothing is exported.
        if (reportsDir != null) {
            new CsvExporter(deviceTable, text("Device_List"), new File(reportsDir, "DeviceList.csv")).export(true);
        }
    }

    private void backupDevice() {
        DeviceMessage device = selectedDevice();
        if (device == null) {
            say("Select_a_device");
            return;
        }
        String description = JOptionPane.showInputDialog(this, text("Backup_description"));
        // Cancel gives null and stops the backup; an empty description still goes on.
        if (description == null) {
            return;
        }
        int result = new BusyTaskDialog(this, text("Backup_Configuration"))
                .run(new DeviceConfigTask(device, description));
        // Only a result of 1 counts as saved; any other result reports failure.
        say(result == 1 ? "Backup_saved" : "Backup_failed");
    }

    // Viewer and web page through the relay.

    private void connectViewer(DeviceMessage device) {
        if (device == null) {
            say("Select_a_device");
            return;
        }
        // The viewer reaches the device through a relay to its HTTP port.
        openViewer(device.getAddress(), device.getHttpPort());
    }

    private void openViewer(String address, int httpPort) {
        ServerConfig config = new ServerConfig();
        // The type comes from the stored configuration, not from the radios; chooseViewerType
        // stores it on each radio click, so both agree.
        int type = config.getInt("ViewerType");
        // Each viewer type has its own stored path, selected by the type as an index into
        // viewerPathNames.
        String path = config.getString(ServerConfig.viewerPathNames[type]);
        // Without a path no relay is started, so no port is opened for nothing.
        if (path.isEmpty()) {
            say("Set_the_viewer_path");
            return;
        }
        SslRelayServer relay = startRelay(address, httpPort, "Viewer");
        if (relay == null) {
            return;
        }
        String port = Integer.toString(relay.getServerPort());
        // Type 0 runs the path as a jar under the java binary of the running JVM; any other type
        // runs the path directly. Both get the loopback host and the relay port as their two
        // arguments.
        ProcessBuilder viewer = type == 0
                ? new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
                        + "java", "-jar", path, SslRelayServer.getLoopbackHost(), port)
                : new ProcessBuilder(path, SslRelayServer.getLoopbackHost(), port);
        try {
            // inheritIO sends the viewer's output to this program's console, and start returns
            // without waiting for the viewer.
            viewer.inheritIO().start();
        } catch (IOException ex) {
            Logger.getLogger(KCenterView.class.getName()).log(Level.SEVERE, ex.toString());
            say("Viewer_failed");
        }
    }

    private void openWebPage() {
        DeviceMessage device = selectedDevice();
        if (device == null) {
            say("Select_a_device");
            return;
        }
        SslRelayServer relay = startRelay(device.getAddress(), device.getHttpPort(), "WebPage");
        if (relay != null) {
            // The browser opens the local relay port over http, and the relay carries the traffic
            // on to the device.
            BrowserLauncher.openUrl("http://" + SslRelayServer.getLoopbackHost() + ":" + relay.getServerPort() + "/");
        }
    }

    /**
     * Starts a relay from a free local port to the device, with the credentials of the action.
     * Returns null when the user is refused or the relay cannot listen.
     */
    private SslRelayServer startRelay(String address, int httpPort, String actionName) {
        // null means the user cancelled or typed a wrong main password, so no port is opened.
        String credentials = actionCredentials(actionName);
        if (credentials == null) {
            return null;
        }
        int localPort;
        // Port 0 lets the system choose a free port on the loopback address; the probe socket
        // closes at the end of the try, so the relay can bind that same number next.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName(SslRelayServer.getLoopbackHost()))) {
            localPort = probe.getLocalPort();
        } catch (IOException ex) {
            Logger.getLogger(KCenterView.class.getName()).log(Level.SEVERE, ex.toString());
            say("Relay_failed");
            return null;
        }
        SslRelayServer relay = new SslRelayServer(address, httpPort, localPort, credentials);
        // The relay binds the chosen port itself; if that fails, the user sees Relay_failed and
        // null is returned.
        if (!relay.startListening()) {
            say("Relay_failed");
            return null;
        }
        return relay;
    }

    /**
     * The encrypted user:password of the action. Without a dedicated password the user types the
     * main password; a wrong one gives null.
     */
    private String actionCredentials(String actionName) {
        ServerConfig config = new ServerConfig();
        ActionAuthorization auth = config.getActionAuthorization(actionName);
        ConfigCipher cipher = new ConfigCipher();
        // Without authorization an encrypted empty credential is returned, which is not null, so
        // the relay still starts.
        if (!auth.setAuthorization) {
            return cipher.encrypt("");
        }
        if (auth.useDedicatedPassword) {
            // The dedicated credentials were stored already encrypted by saveActionAuthorization,
            // so they are passed on as they are.
            return auth.credentials;
        }
        // Otherwise the main password is asked for on each call, so opening a group with several
        // members asks once per member.
        JPasswordField passwordField = new JPasswordField(12);
        int answer = JOptionPane.showConfirmDialog(this, passwordField, text("Main_password"),
                JOptionPane.OK_CANCEL_OPTION);
        if (answer != JOptionPane.OK_OPTION) {
            return null;
        }
        String typed = new String(passwordField.getPassword());
        // The typed text is checked against the stored hash of the main password; only the hash is
        // kept.
        if (!config.matchesHashedValue("MainPassword", typed)) {
            say("Wrong_password");
            return null;
        }
        // The stored user name and the typed password are joined with a colon and encrypted; for
        // user admin and password pw the plain text is "admin:pw".
        return cipher.encrypt(auth.userName + ":" + typed);
    }

    private void showActionAuthorization() {
        // Reads the authorization of the action chosen in actionCombo.
        ActionAuthorization auth = new ServerConfig().getActionAuthorization((String) actionCombo.getSelectedItem());
        setAuthorizationBox.setSelected(auth.setAuthorization);
        dedicatedPasswordBox.setSelected(auth.useDedicatedPassword);
        userNameField.setText(auth.userName);
        // The dedicated password is stored encrypted and is decrypted only for display in the
        // field.
        authPasswordField.setText(new ConfigCipher().decrypt(auth.dedicatedPassword));
        enableAuthorizationFields();
    }

    private void enableAuthorizationFields() {
        // The user name and the dedicated-password box are editable only with authorization set,
        // and the password field only when the dedicated box is ticked too.
        boolean set = setAuthorizationBox.isSelected();
        userNameField.setEnabled(set);
        dedicatedPasswordBox.setEnabled(set);
        authPasswordField.setEnabled(set && dedicatedPasswordBox.isSelected());
    }

    private void saveActionAuthorization() {
        ConfigCipher cipher = new ConfigCipher();
        String user = userNameField.getText().trim();
        String password = new String(authPasswordField.getPassword());
        // Both the encrypted password alone and the encrypted user:password are stored: the first
        // refills the field in showActionAuthorization, the second is what actionCredentials
        // returns.
        new ServerConfig().saveActionAuthorization(new ActionAuthorization((String) actionCombo.getSelectedItem(),
                setAuthorizationBox.isSelected(), dedicatedPasswordBox.isSelected(), user,
                cipher.encrypt(password), cipher.encrypt(user + ":" + password)));
    }

    // Static devices.

    private void loadStaticDevices() {
        List entries = new ArrayList();
        // ServerConfig appends the stored static devices to the passed list, which then replaces
        // the table's rows.
        new ServerConfig().fillStaticDevices(entries);
        staticModel.setDevices(entries);
    }

    /**
     * The entry in the Host and Port fields, or null after telling the user what is wrong.
     */
    private DeviceEntry staticEntryFromFields() {
        String host = staticHostField.getText().trim();
        String port = staticPortField.getText().trim();
        // The port must parse as an int: "80" passes, "http" and an empty field fail, and "-1"
        // passes because only the parse is checked.
        if (host.isEmpty() || !isNumber(port)) {
            say("Enter_host_and_port");
            return null;
        }
        return new DeviceEntry(host, port, false, Integer.toString(1813), "");
    }

    private static boolean isNumber(String text) {
        try {
            // parseInt also rejects values beyond the int range, such as "99999999999", so they
            // count as not numbers.
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    private void addStaticDevice() {
        DeviceEntry entry = staticEntryFromFields();
        if (entry != null) {
            new ServerConfig().addStaticDevice(entry);
            loadStaticDevices();
        }
    }

    private void updateStaticDevice() {
        int row = staticTable.getSelectedRow();
        // The fields are checked before the row, so with bad fields and no row selected both
        // messages appear in turn.
        DeviceEntry entry = staticEntryFromFields();
        if (row < 0) {
            say("Select_a_row");
        } else if (entry != null) {
            // The old entry from the selected row tells ServerConfig which stored device to
            // replace.
            new ServerConfig().updateStaticDevice(staticModel.getEntry(row), entry);
            loadStaticDevices();
        }
    }

    private void removeStaticDevice() {
        int row = staticTable.getSelectedRow();
        if (row < 0) {
            say("Select_a_row");
            return;
        }
        // The stored device is found from the entry of the selected row; the table is reloaded
        // afterwards.
        new ServerConfig().removeStaticDevice(staticModel.getEntry(row));
        loadStaticDevices();
    }

    private void showStaticDevice() {
        int row = staticTable.getSelectedRow();
        // Nothing happens without a selected row, so the fields keep what was typed.
        if (row >= 0) {
            DeviceEntry entry = staticModel.getEntry(row);
            staticHostField.setText(entry.deviceName);
            staticPortField.setText(entry.address);
        }
    }

    // RADIUS clients.

    private void loadRadiusClients() {
        List entries = new ArrayList();
        for (Iterator clients = new ServerConfig().getRadiusClients().iterator(); clients.hasNext();) {
            RadiusClient client = (RadiusClient) clients.next();
            // The client's port fills both the address slot and the RADIUS-port slot of the table
            // entry.
            entries.add(new DeviceEntry(client.deviceName, client.port, true, client.port, client.secret));
        }
        radiusModel.setDevices(entries);
    }

    /**
     * The client in the Device, Port and Secret fields, or null after telling the user.
     */
    private RadiusClient radiusClientFromFields() {
        String device = radiusDeviceField.getText().trim();
        String port = radiusPortField.getText().trim();
        // The device name and port are trimmed and checked, while the secret is used exactly as
        // typed, spaces included.
        if (device.isEmpty() || !isNumber(port)) {
            say("Enter_device_and_port");
            return null;
        }
        return new RadiusClient(device, port, radiusSecretField.getText());
    }

    private void addRadiusClient() {
        RadiusClient client = radiusClientFromFields();
        if (client != null) {
            new ServerConfig().addRadiusClient(client);
            loadRadiusClients();
        }
    }

    private void updateRadiusClient() {
        int row = radiusTable.getSelectedRow();
        RadiusClient client = radiusClientFromFields();
        if (row < 0) {
            say("Select_a_row");
        } else if (client != null) {
            DeviceEntry old = radiusModel.getEntry(row);
            // The old client is rebuilt from the row's name, RADIUS port and secret, so
            // ServerConfig can find and replace it.
            new ServerConfig().updateRadiusClient(new RadiusClient(old.deviceName, old.radiusPort, old.secret), client);
            loadRadiusClients();
        }
    }

    private void removeRadiusClient() {
        int row = radiusTable.getSelectedRow();
        if (row < 0) {
            say("Select_a_row");
            return;
        }
        DeviceEntry old = radiusModel.getEntry(row);
        // The client to remove is rebuilt from the selected row in the same way as for an update.
        new ServerConfig().removeRadiusClient(new RadiusClient(old.deviceName, old.radiusPort, old.secret));
        loadRadiusClients();
    }

    private void showRadiusClient() {
        int row = radiusTable.getSelectedRow();
        if (row >= 0) {
            DeviceEntry entry = radiusModel.getEntry(row);
            radiusDeviceField.setText(entry.deviceName);
            radiusPortField.setText(entry.radiusPort);
            radiusSecretField.setText(entry.secret);
        }
    }

    // Viewer groups.

    private void loadViewerGroups() {
        // The previous choice is remembered so a reload does not jump to another group.
        Object selected = groupCombo.getSelectedItem();
        // A DefaultComboBoxModel built from a non-empty array selects its first item.
        groupCombo.setModel(new DefaultComboBoxModel(new ServerConfig().getViewerGroupNames().toArray()));
        if (selected != null) {
            // A name that is no longer stored is not in the new list, so a non-editable combo
            // keeps the first item instead.
            groupCombo.setSelectedItem(selected);
        }
        showViewerGroup();
    }

    /**
     * The name field and the check list show the group chosen in the combo; every detected device
     * is listed, checked when it is a member.
     */
    private void showViewerGroup() {
        String name = (String) groupCombo.getSelectedItem();
        // With no group chosen an empty group is used, so every device is listed unchecked and the
        // name field keeps its text.
        ViewerGroup group = new ViewerGroup("");
        if (name != null) {
            group = new ServerConfig().getViewerGroup(name);
            groupNameField.setText(name);
        }
        groupList.removeAllItems();
        groupDevices.clear();
        // The list holds the devices of the last detection; stored members that were not detected
        // are not shown.
        for (Iterator found = devices.iterator(); found.hasNext();) {
            DeviceMessage device = (DeviceMessage) found.next();
            boolean member = false;
            for (Iterator members = group.devices.iterator(); members.hasNext();) {
                GroupMember groupMember = (GroupMember) members.next();
                // A device is checked when any member has the same host and the same HTTP port;
                // the same host with another port stays unchecked.
                member |= groupMember.host.equals(device.getAddress()) && groupMember.port == device.getHttpPort();
            }
            // The label is the server name followed by address:port in brackets, and it is the key
            // saveViewerGroup uses to find the device again.
            String label = device.getServerName() + " (" + device.getAddress() + ":" + device.getHttpPort() + ")";
            groupDevices.put(label, device);
            groupList.addItem(label, member);
        }
        // The list model is refreshed once, after all items are added.
        groupList.model.refresh();
    }

    private void saveViewerGroup() {
        String name = groupNameField.getText().trim();
        if (name.isEmpty()) {
            say("Enter_a_group_name");
            return;
        }
        ViewerGroup group = new ViewerGroup(name);
        for (Iterator items = groupList.selectedItems().iterator(); items.hasNext();) {
            // Each checked label is turned back into its device through groupDevices.
            DeviceMessage device = (DeviceMessage) groupDevices.get(items.next().toString());
            group.devices.add(new GroupMember(device.getAddress(), device.getHttpPort(), device.getServerName()));
        }
        ServerConfig config = new ServerConfig();
        // Removing first makes saving under an existing name replace that group instead of adding
        // a second one.
        config.removeViewerGroup(name);
        config.saveViewerGroup(group);
        // The combo is rebuilt from storage and points at the saved name.
        groupCombo.setModel(new DefaultComboBoxModel(config.getViewerGroupNames().toArray()));
        groupCombo.setSelectedItem(name);
    }

    private void removeViewerGroup() {
        String name = (String) groupCombo.getSelectedItem();
        if (name == null) {
            say("Select_a_group");
            return;
        }
        new ServerConfig().removeViewerGroup(name);
        groupNameField.setText("");
        // The rebuilt model selects the first remaining group, if any, which showViewerGroup then
        // displays; with none left, every device is shown unchecked.
        groupCombo.setModel(new DefaultComboBoxModel(new ServerConfig().getViewerGroupNames().toArray()));
        showViewerGroup();
    }

    private void openViewerGroup() {
        String name = (String) groupCombo.getSelectedItem();
        if (name == null) {
            say("Select_a_group");
            return;
        }
        // The stored members are used, detected or not, and each opens its own relay and viewer; a
        // member whose relay fails is skipped and the loop goes on.
        for (Iterator members = new ServerConfig().getViewerGroup(name).devices.iterator(); members.hasNext();) {
            GroupMember member = (GroupMember) members.next();
            openViewer(member.host, member.port);
        }
    }

    // Settings: viewer, logging, main password.

    private void loadSettings() {
        ServerConfig config = new ServerConfig();
        // The stored type picks both the radio to select and which stored viewer path to show.
        int type = config.getInt("ViewerType");
        (type == 0 ? viewerJavaRadio : viewerWindowsRadio).setSelected(true);
        viewerPathField.setText(config.getString(ServerConfig.viewerPathNames[type]));
        debugLoggingBox.setSelected(config.getBoolean("DebugLogging"));
        fileLoggingBox.setSelected(config.getBoolean("FileLogging"));
        // The authorization fields are refreshed for the action currently chosen in actionCombo.
        showActionAuthorization();
    }

    private int viewerType() {
        // 0 means the Java viewer and 1 the Windows viewer, the same values openViewer reads back.
        return viewerJavaRadio.isSelected() ? 0 : 1;
    }

    private void chooseViewerType() {
        ServerConfig config = new ServerConfig();
        // The type is stored at once, and the field then shows the path stored for that type,
        // since each type keeps its own.
        config.setInt("ViewerType", viewerType());
        viewerPathField.setText(config.getString(ServerConfig.viewerPathNames[viewerType()]));
    }

    private void browseViewerPath() {
        NoShellFileChooser chooser = new NoShellFileChooser(this);
        chooser.setFileFilter(new ExtensionFileFilter(this));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // Only an approved choice is stored; Cancel leaves the path unchanged.
            storeViewerPath(chooser.getSelectedFile().getPath());
        }
    }

    private void storeViewerPath(String path) {
        // Stored under the path key of the currently selected viewer type.
        new ServerConfig().setString(ServerConfig.viewerPathNames[viewerType()], path);
        viewerPathField.setText(path);
    }

    private void changeLogging() {
        ServerConfig config = new ServerConfig();
        // Both flags are stored first and then applied to the running logger.
        config.setBoolean("DebugLogging", debugLoggingBox.isSelected());
        config.setBoolean("FileLogging", fileLoggingBox.isSelected());
        logConfig.configure(debugLoggingBox.isSelected(), fileLoggingBox.isSelected());
    }

    private void changeMainPassword() {
        ServerConfig config = new ServerConfig();
        String newPassword = new String(newPasswordField.getPassword());
        // The old password is checked first; the new one must be non-empty and equal the
        // confirmation.
        if (!config.matchesHashedValue("MainPassword", new String(oldPasswordField.getPassword()))) {
            say("Wrong_password");
        } else if (newPassword.isEmpty() || !newPassword.equals(new String(confirmPasswordField.getPassword()))) {
            say("Passwords_differ");
        } else {
            config.setHashedValue("MainPassword", newPassword);
            // The three fields are cleared only after a successful change.
            oldPasswordField.setText("");
            newPasswordField.setText("");
            confirmPasswordField.setText("");
            say("Password_changed");
        }
    }
}
