package com.dorredex.artofwar2.s0.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.AndroidCanvas;
import com.dorredex.artofwar2.talvetro.tnb.Graphics;

/**
 * Класс BaseCanvas описывает Canvas приложение
 */
public class BaseCanvas extends AndroidCanvas
{
    private boolean bNeedRedraw = true; // флаг необходимости перерисовки

    /** Создает Canvas в текущем дисплее */
    public BaseCanvas()
    {
        // The ODROID device type gets four key pairs; every other device type gets only the last of those
        // four pairs.
        if( getDeviceType() == DEVICE_TYPE_ODROID)
        {
        
        	setKeyMap(
                    new int[][]
                         {
            				{KEY_A, KEY_NUM5},
                            {KEY_X, KEY_RIGHT_SOFT},
                            {KEY_Y, KEY_LEFT_SOFT},
                            {KEY_BACK, KEY_RIGHT_SOFT}
                         });            
            
            
            
        }
        else
        {
        	setKeyMap(
                    new int[][]
                         {
            				{KEY_BACK, KEY_RIGHT_SOFT}
                         });
        }
        
    }

    /** Отрисовывает объект на Canvas
     * @param g_ Graphics, на которое происходит вывод */
    public void paint(Graphics g_)
    {
        // Painting happens only after redraw() has set the flag, so a repaint the platform asks
        // for alone leaves the screen as it was.
        if( bNeedRedraw )
        {
            // The flag is cleared before paintProc runs, so a redraw() called during paintProc
            // still requests another paint.
            bNeedRedraw = false;
            paintProc(g_);
        }
    }

    /** Процедура отрисовки объекта на Canvas
     * @param g_ Graphics на которое происходит вывод */
    protected void paintProc(Graphics g_)
    {
    }

    /** Устанавливает новое состояние объекта, необходимое для его перерисовки */
    public final void redraw()
    {
        // Set the flag before repaint() so that the paint which follows passes the check in
        // paint().
        bNeedRedraw = true;
        repaint();
        serviceRepaints();
    }

    /** Процедура нажатия клавиш Canvas
     * @param keyCodeP_ код нажатой клавиши */
    protected void keyPressedProc(int keyCodeP_)
    {
    }

    /** Процедура отпускания клавиш Canvas */
    protected void keyReleasedProc(int keyCodeP_)
    {
    }

    /** Передает код нажатой клавиши в keyPressedProc */
    protected void keyPressed(int keyCode)
    {
        keyPressedProc(keyCode);
    }

    /** Передает код отпущенной клавиши в keyReleasedProc */
    protected void keyReleased(int keyCode)
    {
        keyReleasedProc(keyCode);
    }

}
