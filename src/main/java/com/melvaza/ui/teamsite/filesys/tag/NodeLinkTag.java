/*
 * JSP link tag that renders a content-store node. It derives an icon file name from the node's
 * kind and its lock, private and modified state, and it builds a localized icon description whose
 * key and parameters name the lock owner or last modifier. Label and description default to the
 * node's name. setNode stores the node for the permission check, doStartTag records whether
 * visibility was given, and doEndTag fills in description, label and visibility before handing off
 * to LinkTag; getIcon fills in the icon lazily through the static getIcon.
 */
package com.melvaza.ui.teamsite.filesys.tag;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSymlink;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.workflow.CSFieldNotInQueryException;
import com.melvaza.sharedutils100.TUserMessage;
import com.melvaza.ui.base.context.ContextManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.widget.LinkTag;
import com.melvaza.ui.base.widget.Widget;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.PhantomNode;
import com.melvaza.ui.teamsite.filesys.favorite.Favorite;
import com.melvaza.ui.teamsite.util.ConfigBranchUtils;

import java.util.ArrayList;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Node aware Link Tag.
 */
public class NodeLinkTag extends LinkTag {

  private static final Log LOGGER = LogFactory.getLog(NodeLinkTag.class);

  /**
   * Path prefix put in front of the bare file name that the static getIcon returns.
   */
  private static final String nodeImageDir = "/teamsite/images/file_images/";
  private CSNode node = null;
  private String bundle = null;
  private boolean hideLabel = false;
  /**
   * Copy of the inherited visible value taken in doStartTag. Null means the page gave no
   * visibility, and doEndTag then defaults it to true.
   */
  private Boolean originalVisible = null;

  public NodeLinkTag() {
    super();
  }

  public NodeLinkTag(LinkTag l, PageContext page, Object objectToCheck)
      throws JspException {
    super(l, page, objectToCheck);
  }

  protected Class getConfigClass() {
    return LinkTag.class;
  }

  /**
   * Puts the setter-backed fields back to their defaults. originalVisible is not cleared here
   * because doStartTag overwrites it on every use.
   */
  protected void reset() {
    super.reset();
    node = null;
    bundle = null;
    hideLabel = false;
  }

  public void setNode(CSNode node) {
    // The node also becomes the object for the inherited permission check, so permissions are
    // judged against it.
    this.node = node;
    setObjectForPermissionCheck(this.node);
  }

  public CSNode getNode() {
    return node;
  }

  public void setBundle(String bundle) {
    this.bundle = bundle;
  }

  public String getBundle() {
    return bundle;
  }

  public void setHideLabel(boolean hide) {
    hideLabel = hide;
  }

  public boolean getHideLabel() {
    return hideLabel;
  }

  /**
   * Computes the icon only when none is set, and stores the result through setIcon so later calls
   * reuse it. For example, a file locked in its own area by the current user gives
   * /teamsite/images/file_images/img_file_locked_by_user.gif.
   */
  public String getIcon() {
    if (super.getIcon() == null) {
      setIcon(nodeImageDir + getIcon(getNode(), getCSClient()));
    }
    return super.getIcon();
  }

  /**
   * Returns a bare gif name made of a kind prefix plus suffixes in a fixed order: lock state
   * first, then private or else modified. A favorite is first replaced by the node it points to. A
   * phantom node, or a CSException while reading the kind, gives the missing-file icon. A later
   * CSException keeps the suffixes appended before it.
   */
  public static String getIcon(CSNode n, CSClient csclient) {
    // show the icon of the node a favorite points to
    if (n instanceof Favorite)
      n = ((Favorite) n).getNode();

    if (n instanceof PhantomNode)
      return "img_file_missing.gif";

    int kind;
    try {
      kind = n.getKind();
    }
    catch (CSException e) {
      return "img_file_missing.gif";
    }

    boolean isTeamXML = false;
    // File and the three XML kinds break out to the shared file code after the switch; every other
    // kind returns from inside it.
    switch (kind) {
      case 1: // file
        break;
      case 5: // xml document
      case 7: // xml category
      case 6: // xml component
        isTeamXML = true;
        break;
      case 2: // directory
      {
        StringBuffer b = new StringBuffer("img_directory");
        try {
          // Directories get no lock suffix, and private wins over modified, so a private modified
          // directory gives img_directory_private.gif.
          if (((CSFile) n).isPrivateToWorkarea()) {
            b.append("_private");
          }
          else if (((CSFile) n).isModified()) {
            b.append("_modified");
          }
        }
        catch (CSException ignore) {
        }
        b.append(".gif");
        return b.toString();
      }
      case 3: // hole
      {
        StringBuffer b = new StringBuffer("img_hole");
        try {
          // The XML kinds have no break and fall into default, so a hole that was an XML document
          // gives img_hole_iwxmldoc_file. A former plain file or any unlisted kind gives
          // img_hole_file.
          switch (((CSHole) n).getPreviousKind()) {
            case 5:
            case 6:
            case 7:
              b.append("_iwxmldoc");
            default:
              b.append("_file");
              break;
            case 4:
              b.append("_symlink");
              break;
            case 2:
              b.append("_directory");
              break;
          }

          CSHole h = (CSHole) n;
          if (h.isLocked()) {
            b.append("_locked");
            CSVPath lockAreaVPath = h.getLockAreaVPath();
            CSVPath fileAreaVPath = h.getVPath().getArea();
            // target the icon if it is locked on the current area
            if (lockAreaVPath.equals(fileAreaVPath) &&
                h.getLockOwner().equals(csclient.getCurrentUser())) {
              b.append("_by_user");
            }
          }
          if (h.isPrivateToWorkarea()) {
            b.append("_private");
          }
          else if (h.isModified()) {
            b.append("_modified");
            // _moved marks a modified hole that has a corresponding file, for example
            // img_hole_file_modified_moved.gif.
            if (h.getCorrespondingFile() != null) {
              b.append("_moved");
            }
          }
        }
        catch (CSException ignore) {
        }
        b.append(".gif");
        return b.toString();
      }
      case 4: // symlink
      {
        StringBuffer b = new StringBuffer("img_symlink");
        try {
          CSSymlink s = (CSSymlink) n;
          if (s.isLocked()) {
            b.append("_locked");
            CSVPath lockAreaVPath = s.getLockAreaVPath();
            CSVPath fileAreaVPath = s.getVPath().getArea();
            // target the icon if it is locked on the current area
            if (lockAreaVPath.equals(fileAreaVPath) &&
                s.getLockOwner().equals(csclient.getCurrentUser())) {
              b.append("_by_user");
            }
          }
          if (s.isPrivateToWorkarea()) {
            b.append("_private");
          }
          else if (s.isModified()) {
            b.append("_modified");
          }
        }
        catch (CSException ignore) {
        }
        b.append(".gif");
        return b.toString();
      }
      case 8: // store
        return "img_store.gif";
      case 9: // branch
      {
        // A branch that ConfigBranchUtils judges, by its path, to be a config branch gets its own
        // icon.
        if(ConfigBranchUtils.isConfigBranch(n.getVPath()))
        {
          return "img_config_branch.gif";
        }
        else
        {
          return "img_branch.gif";  
        }
      }
      case 10: // workarea
      case 16: // workarea placeholder
        return "img_workarea.gif";
      case 11: // edition
      case 14: // edition placeholder
        return "img_edition.gif";
      case 12: // staging
        return "img_staging.gif";
      case 13: // root
        return "img_server.gif";
      // Kinds not listed here, such as 15, fall back to the missing-file icon.
      default:
        return "img_file_missing.gif";
    }

    // There's only one thing left on this method:
    // individualize file icons
    CSFile f = (CSFile) n;
    // Reached only for kinds 1, 5, 6 and 7. For example, an XML document locked by another user
    // and modified gives img_file_iwxmldoc_locked_modified.gif.
    StringBuffer b = new StringBuffer("img_file");
    try {
      // handle teamxml formats
      if (isTeamXML)
        b.append("_iwxmldoc");

      if (f.isLocked()) {
        b.append("_locked");
        CSVPath lockAreaVPath = f.getLockAreaVPath();
        CSVPath fileAreaVPath = f.getVPath().getArea();
        if (lockAreaVPath.equals(fileAreaVPath) &&
            f.getLockOwner().equals(csclient.getCurrentUser())) {
          b.append("_by_user");
        }
      }
      if (f.isPrivateToWorkarea()) {
        b.append("_private");
      }
      else if (f.isModified()) {
        b.append("_modified");
      }
    }
    catch (CSException ignore) {
    }

    b.append(".gif");
    return b.toString();
  }

  /**
   * Looks the client up in the CSClientContext of the request's context set, so it works only
   * while pageContext is set.
   */
  protected CSClient getCSClient() {
    // get the client from request scope
    final ContextSet contextSet =
        ContextManager.getContextSetFromRequest((HttpServletRequest)pageContext.getRequest());

    CSClientContext clientCtx = (CSClientContext) contextSet.getContext(CSClientContext.class);
    return clientCtx.getCSClient();
  }

  /**
   * Remembers whether visibility was specified on the tag.
   */
  public int doStartTag() throws JspException {
    // Taken before super.doStartTag runs, so that doEndTag can tell whether the page itself set
    // visible.
    originalVisible = visible;
    return super.doStartTag();
  }

  /**
   * Builds the message key as icon_status plus a kind part, then state parts for a CSFile, then
   * .desc. Each state part that names a user adds one parameter, in the same order. For example, a
   * file locked by another user and modified by the current user gives
   * icon_status.file.locked_by_other.modified.desc, with the owner's name and then the current
   * user's name as parameters.
   */
  public int doEndTag() throws JspException {

    // if it was unspecified, try to make it visible
    if(originalVisible==null)
    {
      setVisible(true) ;
    }

    // Without a node, label, description and icon description are left as the page set them.
    if (node == null)
      return super.doEndTag();

    Locale locale = this.getLocale();

    // This is the default label. Edition and workarea placeholders and config branches replace it
    // with a localized text.
    String nodeVPathName = node.getVPath().getName();
    StringBuffer iconStatus = new StringBuffer("icon_status");
    String iconStatusSuffix = ".desc";
    boolean isPhantom = false;

    if (node instanceof PhantomNode) {
      isPhantom = true;
      iconStatus.append(".missing");
    }
    else
    try {
      // Any unlisted kind, or a CSException, is treated as phantom: the key gets .missing and the
      // file-state part below is skipped.
      switch (node.getKind()) {

        case 9: // branch
          iconStatus.append(".branch");
          if(ConfigBranchUtils.isConfigBranch(node.getVPath()))
          {
            nodeVPathName = TUserMessage.
              LocalizeMessage(locale,
                      "configbranch.placeholder.label",
                      "com.melvaza.ui.teamsite.filesys");
          }
          break;

        case 8: // store
          iconStatus.append(".store");
          break;

        case 11: // edition
          iconStatus.append(".edition");
          break;

        case 14: // edition placeholder
          iconStatus.append(".edition_placeholder");
          nodeVPathName = TUserMessage.LocalizeMessage(
                  locale, "branch.edition_placeholder.label",
                  "com.melvaza.ui.teamsite.filesys");
          break;

        case 1: // file
          iconStatus.append(".file");
          break;

        case 3: // hole
          iconStatus.append(".hole");
          // Unlike in the icon name, each former XML kind of a hole gets its own key part here.
          switch (((CSHole) node).getPreviousKind()) {

            case 2:
              iconStatus.append(".directory");
              break;

            case 4:
              iconStatus.append(".symlink");
              break;

            case 5:
              iconStatus.append(".xml_document");
              break;

            case 6:
              iconStatus.append(".xml_component");
              break;

            case 7:
              iconStatus.append(".xml_category");
              break;

            default:
              iconStatus.append(".file");
              break;
          }
          break;

        case 4: // symlink
          iconStatus.append(".symlink");
          break;

        case 2: // directory
          iconStatus.append(".directory");
          break;

        case 5: // xml document
          iconStatus.append(".xml_document");
          break;

        case 6: // xml component
          iconStatus.append(".xml_component");
          break;
        case 7: // xml category
          iconStatus.append(".xml_category");
          break;

        case 16: // workarea placeholder
          iconStatus.append(".workarea_placeholder");
          nodeVPathName = TUserMessage.LocalizeMessage(
                  locale, "branch.workarea_placeholder.label",
                  "com.melvaza.ui.teamsite.filesys");
          break;

        case 10: // workarea
          iconStatus.append(".workarea");
          break;

        case 12: // staging
          iconStatus.append(".staging");
          break;

        case 13: // root
          iconStatus.append(".root");
          break;

        default:
          isPhantom = true;
          iconStatus.append(".missing");
      }
    }
    catch (CSException e) {
      isPhantom = true;
      iconStatus.append(".missing");
    }

    final ArrayList params = new ArrayList();

    // set the content descriptions and icon descriptions
    // include the username where appropriate
    if (!isPhantom && node instanceof CSFile) {

      // Only non-phantom CSFile nodes reach this block; other nodes keep just their kind part.
      final CSClient csClient = getCSClient();

      try {
        CSFile file = (CSFile) node;

        // Private excludes both the lock part and the modified part.
        if (file.isPrivateToWorkarea())
          iconStatus.append(".private");
        else {
          CSUser currentUser = csClient.getCurrentUser();
          if (!(node instanceof CSDir) && file.isLocked()) {
            iconStatus.append(".locked");
            CSVPath lockAreaVPath = file.getLockAreaVPath();
            CSVPath fileAreaVPath = file.getVPath().getArea();

            // handle this icon status if it is locked on the current area
            if (lockAreaVPath.equals(fileAreaVPath) &&
                file.getLockOwner().equals(currentUser))
              params.add(currentUser.getName());
            else {
              // replace icon with locked by other
              iconStatus.append("_by_other");
              // The owner's name fills the _by_other text; when the current user owns the lock,
              // the current user's name is used instead.
              params.add(file.getLockOwner().getName());
            }
          }

          if (file.isModified()) {

            iconStatus.append(".modified");

            // If the last modifier was not fetched, .modified stays in the key but no parameter is
            // added for it, and only a debug line is logged.
            try
            {
              // look at last modifier status
              if (!file.getLastModifier().equals(currentUser)) {
                iconStatus.append("_by_other");
                params.add(file.getLastModifier().getName());
              }
              else
                params.add(currentUser.getName());
            }
            catch (CSFieldNotInQueryException notInQuery)
            {
              if (LOGGER.isDebugEnabled())
              {
                LOGGER.debug("Last Modifier property not in original query," +
                    " and not in the CS cache.");
              }
            }

            // .moved follows the modifier part and applies only to holes that have a corresponding
            // file.
            if (node instanceof CSHole &&
                ((CSHole) node).getCorrespondingFile() != null)
              iconStatus.append(".moved");
          }
        }
      }
      catch (CSException ignore) {
        // A CSException ends the state parts early and keeps the ones already appended. The stack
        // trace is logged at debug only.
        if (LOGGER.isDebugEnabled())
        {
          LOGGER.debug("doEndTag exception", ignore);
        }
        LOGGER.warn("unexpected exception in doEndTag " + ignore.getMessage());
      }
    }

    iconStatus.append(".desc");
    // bundle is whatever the page set or what merge copied from the config. params become the
    // message's arguments in order.
    setIconDescription(TUserMessage.LocalizeMessage(locale, iconStatus.toString(), bundle, params.toArray()));

    // Add the node name to the content description if it's not already set
    if (getDescription() == null) {
      if (!hideLabel)
        setDescription(nodeVPathName);
    }

    // a hidden label also clears an existing description
    else if (hideLabel)
      setDescription(null);

    // If the label is set to hidden, then
    // ensure the label is blocked
    if (hideLabel)
      setLabel(null);

    // Otherwise set the label to the name of the node
    // if this hasn't already been set for us.
    else if (getLabel() == null)
      setLabel(nodeVPathName);

    // By this point a hidden label has cleared both the label and the description. Otherwise each
    // one left unset defaults to nodeVPathName.
    return super.doEndTag();
  }


  /**
   * Copies the config's resource bundle only when the page gave none, so a bundle set on the tag
   * wins.
   */
  protected void merge(Widget configElement) throws JspException {
    // Merge in anything from the default link element
    LinkTag configItem = (LinkTag) configElement;
    super.merge(configItem);

    if (getBundle() == null)
      setBundle(configItem.getResourceBundle());
  }
}
