/*
 * Builds and drives a vertical list menu on the GameCanvas: setup makes one TextPanel per entry,
 * with a header panel at index 0 in modes 1 to 3, places rows off-screen with centred targets, and
 * update calls each panel's animate every frame. selectPrevious and selectNext move cursor and a
 * scroll window that begins at selected and holds visibleCount rows, shifting the non-header rows
 * through moveItems and moveItemsBack; paint draws headers plus that window. decrease and increase
 * page text or step a quantity, and activate runs the Actor matching cursor.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏内菜单面板类
 * <p>
 * 该类实现了游戏中的菜单显示和交互功能，支持多种菜单模式和动画效果
 */
public final class MenuPanel
{
	/** 游戏地图页面对象实例 */
	public GameCanvas canvas;

	/** 菜单面板的宽度和高度 */
	public int width, height;

	/** 菜单项文本面板数组 */
	public TextPanel[] items;

	/** 菜单动画计数器 */
	public int animTick;

	/** 菜单模式 */
	public int mode, firstItem, visibleCount, rowHeight;

	/** 菜单光标位置和首个可见菜单项索引 */
	public int cursor, selected;

	/** 菜单选项对应的动作数组 */
	public Actor[] actions;

	/** 菜单完成标志 */
	public boolean finished;

	/** 上下滚动箭头的位置坐标 */
	public int leftArrowX, leftArrowY, rightArrowX, rightArrowY;

	/** 游戏图形工具类实例 */
	public GameUtil painter = new GameUtil();

	/** 滑块控件的当前值、最大值和最小值 */
	public int value, maxValue, minValue;

	/**
	 * 初始化菜单面板
	 *
	 * @param mode            菜单模式：
	 *                        0 - 普通菜单
	 *                        1 - 带标题的菜单
	 *                        2 - 顶置标题菜单
	 *                        3 - 数量滑块菜单
	 * @param alignment       对齐方式
	 * @param menuItems       菜单项文本数组
	 * @param menuActions         菜单项对应的动作数组
	 * @param currentPage        当前游戏页面对象
	 */
	public final void setup( int mode, int alignment,
	                        String[] menuItems, final Actor[] menuActions, GameCanvas currentPage )
	{
		//菜单模式
		this.mode = mode;
		//1.当前游戏界面
		this.canvas = currentPage;

		//2.屏幕宽度
		this.width = canvas.screenWidth;
		//3.屏幕高度
		this.height = canvas.screenHeight;

		//4.菜单项高度
		this.rowHeight = 22;
		//5.可见菜单项数量，首先默认设置为最大值
		this.visibleCount = 999;

		//6.菜单项文本面板实例
		this.items = new TextPanel[menuItems.length];

		//7.菜单项初始纵坐标
		int padY = 40;

		//子菜单初始化
		//7.1.普通菜单
		if ( mode == 0 )
		{
			// Mode 0 has no header, so rows and actions both start at index 0; modes 1 to 3
			// reserve items[0] for a header and set firstItem to 1.
			firstItem = 0;
		}
		//7.2.带标题的菜单
		else if ( mode == 1 )
		{
			firstItem = 1;
			items[0] = new TextPanel( null, Fonts.font, 1,
			                          rowHeight, width, height );
			items[0].setText( menuItems[0], width
			                          >> 1, height >> 1, alignment );

			// 确保标题有足够的空间显示文本
			int menuHeight = height - 10 - items.length * ( rowHeight + ( items[0].padY << 1 ) );
			// Gives the header the height the rows leave over: screen height minus a 10 px margin
			// minus one padded row per item, e.g. height 208, 5 items and padY 2 give 208 - 10 - 5
			// * 26 = 68.
			if ( menuHeight - ( items[0].padY << 1 ) < rowHeight )
			{
				// The header never gets less than one text row plus top and bottom padding.
				menuHeight = rowHeight + ( items[0].padY << 1 );
			}

			items[0].setTarget( 10, 10, width - 20, menuHeight );
			// Rows start 5 px below the header's target bottom edge.
			padY = items[0].targetY + items[0].targetHeight + 5;
		}

		//7.3.顶置标题的菜单
			else if ( mode == 2 )
		{
			firstItem = 1;
			items[0] = new TextPanel( null, Fonts.font, 1,
			                          rowHeight, width, height );
			items[0].setText( menuItems[0], width
			                          >> 1, height >> 1, alignment );
			// Keeps the header's current top and height and only fixes x at 10 and width at width
			// - 20.
			items[0].setTarget( 10, items[0].top, width - 20,
			                    items[0].height );
			padY = items[0].targetY + items[0].targetHeight + 5;
		}
			//7.4.数量滑块菜单
		else if ( mode == 3 )
		{
			firstItem = 1;
			items[0] = new TextPanel( null, Fonts.font, 1,
			                          rowHeight, width, height );
			items[0].setText( menuItems[0], width
			                          >> 1, height >> 1, alignment );

			// The header width is measured on a six-digit sample label plus padding on both sides
			// and then centred horizontally.
			int posX = Fonts.font.stringWidth( "数量 123456" )
			           + ( items[0].padX << 1 );
			items[0].setTarget( ( width - posX )
			                    >> 1, items[0].top, posX, items[0].height );
			padY = items[0].targetY + items[0].targetHeight + 5;

		}

		//8.菜单项的最大宽度
		int maxWidth = 0;
		// Measures only non-header entries; menuItems must hold at least firstItem + 1 strings,
		// since items[firstItem] is marked selected below.
		for ( int i = firstItem; i < menuItems.length; i++ )
		{
			int textWidth = Fonts.font.stringWidth( menuItems[i] );
			if ( textWidth > maxWidth )
			{
				maxWidth = textWidth;
			}
		}
		// 限制菜单项宽度不超过屏幕宽度减去边距
		if ( maxWidth > width - 50 )
		{
			// Caps row width at the screen width less 50 px, e.g. 126 px on a 176 px screen.
			maxWidth = width - 50;
		}

		//9.创建菜单项文本面板
		for ( int i = firstItem; i < items.length; i++ )
		{
			items[i] = new TextPanel( null, Fonts.font,
			                          maxWidth + 4, rowHeight, width, height );

			// Odd rows start left of the screen and even rows right of it, each with a centred
			// target; each row sits height + 4 px below the previous one.
			int posX = 0 - items[i].width;
			// 交替进入效果
			if ( ( i % 2 ) == 0 )
			{
				posX = width + items[i].width;
			}

			items[i].setText( menuItems[i], posX,
			                  padY + ( i - firstItem ) * ( items[i].height + 4 ), 0 );

			items[i].setTarget( ( width - items[i].width )
			                    >> 1, items[i].top, items[i].width, items[i].height );

			//10.如果超出屏幕高度，记录可见数量
			if ( items[i].targetY + items[i].targetHeight > height && visibleCount == 999 )
			{
				// visibleCount stays 999 while every row fits; the first row whose target bottom
				// passes the screen sets it to the number of rows before it, e.g. rows of height
				// 22 from y 40 on a 208 px screen overflow at the seventh row (40 + 6 * 26 + 22 =
				// 218), giving 6.
				visibleCount = i - firstItem;
			}
		}
		//11.默认选中第一个菜单项
		items[firstItem].selected = true;

		//12.设置菜单动作
		this.actions = new Actor[menuActions.length];
		// Copies the array so later changes to the caller's array leave this menu's list alone;
		// the Actor objects themselves are shared.
		System.arraycopy( menuActions, 0, this.actions, 0, menuActions.length );

		//13.更新菜单状态
		this.finished = false;
		// cursor is the highlighted row and selected the first row of the scroll window; both
		// start at the first non-header row.
		this.cursor = firstItem;
		this.selected = firstItem;

		//14.设置箭头位置
		if ( visibleCount < 999 )
		{
			// Arrow anchors: leftArrow sits 2 px above the centre of the window's top row,
			// rightArrow 2 px below the centre of its bottom row.
			leftArrowX = items[selected].targetX + ( items[selected].targetWidth
			                                               >> 1 );
			leftArrowY = items[selected].targetY - 2;
			rightArrowX = items[selected + visibleCount - 1].targetX
			              + ( items[selected + visibleCount - 1].targetWidth >> 1 );
			rightArrowY = items[selected + visibleCount - 1].targetY
			              + items[selected + visibleCount - 1].targetHeight
			              + 2;
		}
	}

	/**
	 * Sets the quantity and its bounds and writes the value into items[0]'s text, which is the
	 * header only in modes 1 to 3.
	 */
	public final void setValue( int value, int minValue, int maxValue )
	{
		this.value = value;
		this.minValue = minValue;
		this.maxValue = maxValue;

		items[0].text = "数量 " + this.value;
		return;

	}

	/**
	 * 绘制菜单面板
	 *
	 * @param graphics   图形绘制对象
	 * @param selectIcon 选择图标
	 * @param width      裁剪区域宽度
	 * @param height     裁剪区域高度
	 */
	public final void paint( Graphics graphics, Image selectIcon, int width, int height )
	{
		//1.如果菜单项为空，直接返回
		if( this.items == null )
		{
			return;
		}
		//2.绘制菜单项
		for ( int i = 0; i < items.length && items != null; i++ )
		{
			if ( items[i] == null )
			{
				continue;
			}
			// 如果是可视菜单项
			if ( ( ( i < firstItem ) || ( i >= selected ) )
			     && ( ( i - selected ) < visibleCount ) )
			{
				// Headers are always drawn; other rows only from selected through selected +
				// visibleCount - 1, e.g. selected 3 and visibleCount 4 draw rows 3 to 6.
				items[i].paint( graphics );

				// 绘制选中图标
				if ( ( items[i].selected ) && ( selectIcon != null ) )
				{
					// Resets the clip to the given area before drawing the icon 3 px left of the
					// row, centred on its height.
					graphics.setClip( 0, 0, width, height );
					graphics.drawImage( selectIcon, items[i].left
					                                - selectIcon.getWidth() - 3, items[i].top
					                                                             + ( items[i].height >> 1 ),
					                    Graphics.LEFT | Graphics.VCENTER );
				}

				// 绘制翻页箭头
				if ( ( ( items[i].pageIndex > 0 ) || ( ( ( mode == 3 )
				                                         && ( i == 0 ) ) && ( value > this.minValue ) ) )
				     && ( ( selectIcon != null ) ) )
				{
					// Back marker: shown when the panel is past its first page, or for the mode 3
					// quantity header while value is above minValue; animTick / 5 nudges it by 0
					// or 1 px.
					int iconWidth = selectIcon.getWidth();
					int iconHeight = selectIcon.getHeight();
					int gapY = items[i].top
					           + ( ( items[i].height - iconHeight ) >> 1 );
					if ( ( mode == 1 ) && ( i == 0 ) )
					{
						// In mode 1 the header's markers sit 20 px above its bottom instead of at
						// its vertical centre.
						gapY = items[i].top + items[i].height - 20;
					}
					GameUtil.drawRegion( graphics, selectIcon, 0, 0, iconWidth,
					                   iconHeight, 1, items[i].left + items[i].padX
					                                  - 3 - iconWidth + animTick / 5, gapY, 20 );
				}

				if ( ( selectIcon != null ) && ( ( ( ( mode == 3 ) && ( i == 0 ) ) && ( value < maxValue ) )
				     || ( ( items[i].lines != null )
				          && ( items[i].pageIndex < items[i].lines.length
				                                    - 1 ) ) ) )
				{
					// Forward marker: shown when more pages follow or the mode 3 quantity can
					// still rise, inset from the right edge and nudged the opposite way.
					int iconHeight = selectIcon.getHeight();

					graphics.setClip( 0, 0, width, height );
					int gapY = items[i].top
					           + ( ( items[i].height - iconHeight ) >> 1 );
					if ( ( mode == 1 ) && ( i == 0 ) )
					{
						gapY = items[i].top + items[i].height - 20;
					}
					graphics.drawImage( selectIcon, items[i].left
					                                + items[i].width - items[i].padX + 3 - animTick / 5,
					                    gapY, Graphics.LEFT | Graphics.TOP );
				}
			}
		}

		//3.绘制滚动箭头
		if ( visibleCount < 999 )
		{
			// Scroll arrows exist only when rows overflow; animTick / 3 moves them 0 to 3 px away
			// from the list.
			graphics.setClip( 0, 0, width, height );

			if ( ( selected > firstItem )
			     && ( items != null )
			     && ( selected < items.length )
			     && ( items[selected] != null ) )
			{
				// Upward triangle with its apex 7 px above its base, drawn once the window has
				// scrolled past the first row.
				GameUtil.fillTriangle( graphics, leftArrowX - 5, leftArrowY
				                                               - animTick / 3, leftArrowX + 5, leftArrowY
				                                                                               - animTick / 3, leftArrowX, leftArrowY - 7
				                                                                                                          - animTick / 3, 0xffff00 );
			}
			if ( ( selected + visibleCount < items.length )
			     && ( items != null )
			     && ( ( selected + visibleCount - 1 ) < items.length )
			     && ( items[selected + visibleCount - 1] != null ) )
			{
				// Downward triangle, drawn while rows remain below the window.
				GameUtil.fillTriangle( graphics, rightArrowX - 5, rightArrowY
				                                                + animTick / 3, rightArrowX + 5, rightArrowY
				                                                                                 + animTick / 3, rightArrowX, rightArrowY + 7
				                                                                                                            + animTick / 3, 0xffff00 );
			}
		}
	}

	/**
	 * 更新菜单状态
	 */
	public final void update()
	{
		// 更新每个菜单项的动画状态
		if ( items != null )
		{
			for ( int i = 0; i < items.length; i++ )
			{
				if ( items[i] != null )
				{
					items[i].animate();
				}
			}
		}

		// The post-increment compares the old value, so animTick runs 0 to 9 and then wraps to 0.
		if ( animTick++ >= 9 )
		{
			animTick = 0;
		}
	}

	/**
	 * 将菜单项向上移动
	 *
	 * @param offset 移动偏移量
	 */
	private void moveItems( int offset )
	{
		if ( items == null )
		{
			return;
		}
		// Header rows stay in place; only rows from firstItem on are shifted.
		for ( int i = firstItem; i < items.length; i++ )
		{
			if ( items[i] != null )
			{
				items[i].moveUp( offset );
			}
		}
	}

	/**
	 * 将菜单项向下移动
	 *
	 * @param offset 移动偏移量
	 */
	private void moveItemsBack( int offset )
	{
		for ( int i = firstItem; i < items.length; i++ )
		{
			if ( items[i] != null )
			{
				items[i].moveDown( offset );
			}
		}
	}

	/**
	 * 选择上一个菜单项
	 */
	public final void selectPrevious()
	{
		// 取消当前选中项的选中状态
		if ( ( items != null ) && ( cursor < items.length )
		     && ( items[cursor] != null ) )
		{
			// Both navigation methods keep firstItem <= selected <= cursor < selected +
			// visibleCount.
			items[cursor].selected = false;
		}

		if ( items != null )
		{
			// 如果可以向上移动
			if ( cursor > firstItem )
			{
				cursor--;
				if ( ( cursor < selected ) && ( selected > firstItem ) )
				{
					// The cursor moved above the window, so the window moves back one row and rows
					// shift by one pitch (row height + 4).
					selected--;
					moveItemsBack( ( items[firstItem].height + 4 ) * 1 );
				}
			}
			// 从底部重新开始
			else
			{
				// Wraps to the last row; the window can only be at the top here, because selected
				// never exceeds cursor.
				cursor = items.length - 1;
				if ( visibleCount < 999 )
				{
					// The window starts visibleCount rows before the end, so the last item is its
					// bottom row.
					selected = items.length - visibleCount;
					// Shifts rows by the number of rows hidden below, e.g. 10 items, firstItem 1
					// and visibleCount 6 give selected 4 and a 3-row shift.
					moveItems( ( items[firstItem].height + 4 )
					           * ( items.length - firstItem - visibleCount ) );
				}
			}

			// 更新箭头位置
			if ( visibleCount < 999 )
			{
				// Re-anchors the scroll arrows on the new window's top and bottom rows.
				leftArrowX = items[selected].targetX + ( items[selected].targetWidth
				                                               >> 1 );
				leftArrowY = items[selected].targetY - 2;
				rightArrowX = items[selected + visibleCount - 1].targetX
				              + ( items[selected + visibleCount - 1].targetWidth >> 1 );
				rightArrowY = items[selected + visibleCount - 1].targetY
				              + items[selected + visibleCount - 1].targetHeight
				              + 2;
			}
		}

		if ( ( items != null ) && ( cursor < items.length )
		     && ( items[cursor] != null ) )
		{
			items[cursor].selected = true;
		}
	}

	/**
	 * 选择下一个菜单项
	 */
	public final void selectNext()
	{
		// 取消当前选中项的选中状态
		if ( ( items != null ) && ( cursor < items.length )
		     && ( items[cursor] != null ) )
		{
			items[cursor].selected = false;
		}

		if ( items != null )
		{
			// 如果可以向下移动
			if ( cursor < items.length - 1 )
			{
				cursor++;
				if ( ( cursor - selected ) >= visibleCount )
				{
					// The cursor passed the bottom of the window, so the window advances one row
					// and rows shift one pitch.
					selected++;
					moveItems( ( items[firstItem].height + 4 ) * 1 );
				}
			}
			// 从顶部重新开始
			else
			{
				// Wraps to the first row and undoes the full shift made on reaching the bottom.
				cursor = firstItem;
				if ( visibleCount < 999 )
				{
					selected = firstItem;
					moveItemsBack( ( items[firstItem].height + 4 )
					               * ( items.length - firstItem - visibleCount ) );
				}
			}

			// 更新箭头位置
			if ( visibleCount < 999 )
			{
				leftArrowX = items[selected].targetX + ( items[selected].targetWidth
				                                               >> 1 );
				leftArrowY = items[selected].targetY - 2;
				rightArrowX = items[selected + visibleCount - 1].targetX
				              + ( items[selected + visibleCount - 1].targetWidth >> 1 );
				rightArrowY = items[selected + visibleCount - 1].targetY
				              + items[selected + visibleCount - 1].targetHeight
				              + 2;
			}
		}

		if ( ( items != null ) && ( cursor < items.length )
		     && ( items[cursor] != null ) )
		{
			items[cursor].selected = true;
		}
	}

	public final void decrease()
	{
		if ( ( mode == 0 ) || ( items == null ) || ( items[0] == null ) )
		{
			// In mode 0 the highlighted row pages back; when items or the header are missing
			// nothing happens.
			if ( ( mode == 0 ) && ( items != null ) && ( cursor < items.length )
			     && ( items[cursor] != null ) )
			{
				items[cursor].prevPage();
			}
			return;
		}

		if ( ( mode == 3 )
		     && ( items[0].width == items[0].targetWidth ) )
		{
			// The quantity changes only after the header has reached its target width and never
			// drops below minValue, e.g. a value at minValue 1 stays 1.
			if ( value > this.minValue )
			{
				this.value--;
				if ( ( items != null ) && ( items[0] != null )
				     && ( items[0].lines != null )
				     && ( items[0].lines[0] != null )
				     && ( items[0].lines[0][0] != null ) )
				{
					// Rewrites the header's first displayed line directly instead of going through
					// setValue.
					items[0].lines[0][0] = "数量 " + this.value;

				}
			}
			return;
		}
		// Modes 1 and 2, and mode 3 while the header is still resizing, page the header text
		// instead.
		items[0].prevPage();

		return;

	}

	/**
	 * 增加菜单值或选择
	 */
	public final void increase()
	{
		if ( ( mode == 0 ) || ( items == null ) || ( items[0] == null ) )
		{
			if ( ( mode == 0 ) && ( items != null ) && ( cursor < items.length )
			     && ( items[cursor] != null ) )
			{
				items[cursor].nextPage();
			}
			return;
		}

		if ( ( mode == 3 )
		     && ( items[0].width == items[0].targetWidth ) )
		{
			// Mirror of decrease: steps up until maxValue, e.g. value 4 with maxValue 5 becomes 5
			// and then stays there.
			if ( value < this.maxValue )
			{
				this.value++;
				if ( ( items != null ) && ( items[0] != null )
				     && ( items[0].lines != null )
				     && ( items[0].lines[0] != null )
				     && ( items[0].lines[0][0] != null ) )
				{
					items[0].lines[0][0] = "数量 " + this.value;

				}
			}
			return;
		}
		items[0].nextPage();

		return;

	}

	/**
	 * 激活当前选中的菜单项
	 */
	public final void activate()
	{
		int actionIndex = cursor;
		if ( ( mode == 1 ) || ( mode == 2 ) || ( mode == 3 ) )
		{
			// Header modes offset actions by one, so cursor 1 runs actions[0]; an index outside
			// actions is ignored.
			actionIndex--;
		}

		if ( ( actions != null ) && ( actionIndex >= 0 )
		     && ( actionIndex < actions.length ) )
		{
			actions[actionIndex].apply( this, canvas );
		}
	}

	/**
	 * 完成菜单操作
	 */
	public final void finish()
	{
		// Only sets the flag; setup clears it again.
		finished = true;
	}
}
